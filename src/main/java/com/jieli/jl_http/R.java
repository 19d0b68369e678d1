package com.jieli.jl_http;

public final class R {}
