/*
 * Binds twenty-two child views of a RightMenuView to fields on that view and sends every click on
 * them to its single onViewClicked handler, then undoes both in unbind. The constructor finds each
 * id under a root view, casts it to the field's declared type, stores it on the target and in this
 * object's own View field, and attaches a debouncing click listener. The views form four alike
 * groups (bt, music, fm, linein), each with last, center, next and more ImageButtons plus a
 * containing LinearLayout, along with a background view and a parent RelativeLayout. unbind is
 * meant to be called once, after a successful construction.
 */
package com.jieli.btmate.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jieli.aimate.R;

/**
 * Holds each clicked view twice, once in the target's field and once here, because unbind nulls
 * the target's fields before it removes the listeners and needs its own handles to reach those
 * views.
 */
public class RightMenuView_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value is how unbind tells that the
     * bindings were already cleared.
     */
    public RightMenuView target;

    /**
     * Raw View handles, one per bound view in the same order as the constructor binds them; unbind
     * uses them only to detach listeners and then nulls them.
     */
    public View bgRightMenuView;
    public View btLastView;
    public View btCenterView;
    public View btNextView;
    public View btMoreView;
    public View llBtView;
    public View musicLastView;
    public View musicCenterView;
    public View musicNextView;
    public View musicMoreView;
    public View llMusicView;
    public View fmLastView;
    public View fmCenterView;
    public View fmNextView;
    public View fmMoreView;
    public View llFmView;
    public View lineinLastView;
    public View lineinCenterView;
    public View lineinNextView;
    public View lineinMoreView;
    public View llLineinView;
    public View rlRightParentView;

    /**
     * Uses the RightMenuView itself as the root to search, so every id must exist inside its own
     * hierarchy.
     */
    public RightMenuView_ViewBinding(RightMenuView target) {
        this(target, target);
    }

    /**
     * source is the root searched for every id. A missing id or a view of the wrong type throws
     * IllegalStateException out of this constructor, which leaves the views bound before it set on
     * target with their listeners attached and returns no Unbinder to clear them.
     */
    public RightMenuView_ViewBinding(final RightMenuView target, View source) {
        this.target = target;

        View view;
        // The description string only feeds the exception message, naming the field and handler
        // that needed this id, so a missing view in the layout is easy to trace.
        view = Utils.findRequiredView(source, R.id.bg_right_menu, "field 'bgRightMenu' and method 'onViewClicked'");
        // castView checks the found view against BgRightMenu; if the layout uses another view type
        // for this id, binding fails here instead of at a later field access.
        target.bgRightMenu = Utils.castView(view, R.id.bg_right_menu, "field 'bgRightMenu'", BgRightMenu.class);
        bgRightMenuView = view;
        // Every listener in this constructor forwards to the same onViewClicked, passing the
        // clicked view, so the handler must tell the buttons apart by that view, for example its
        // id. DebouncingOnClickListener shares one enabled flag across all its instances, so a
        // second tap on any bound view that lands before the first tap's re-enable has run on the
        // main thread is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The bt group starts here; each of its five views goes through the same find, cast, store
        // and listen steps as the background view.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_last, "field 'ibtnRightMenuBtLast' and method 'onViewClicked'");
        target.ibtnRightMenuBtLast = Utils.castView(view, R.id.ibtn_right_menu_bt_last, "field 'ibtnRightMenuBtLast'", ImageButton.class);
        btLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_center, "field 'ibtnRightMenuBtCenter' and method 'onViewClicked'");
        target.ibtnRightMenuBtCenter = Utils.castView(view, R.id.ibtn_right_menu_bt_center, "field 'ibtnRightMenuBtCenter'", ImageButton.class);
        btCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_next, "field 'ibtnRightMenuBtNext' and method 'onViewClicked'");
        target.ibtnRightMenuBtNext = Utils.castView(view, R.id.ibtn_right_menu_bt_next, "field 'ibtnRightMenuBtNext'", ImageButton.class);
        btNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_bt_more, "field 'ibtnRightMenuBtMore' and method 'onViewClicked'");
        target.ibtnRightMenuBtMore = Utils.castView(view, R.id.ibtn_right_menu_bt_more, "field 'ibtnRightMenuBtMore'", ImageButton.class);
        btMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The group's LinearLayout gets its own listener too, so onViewClicked also fires for taps
        // on its free area; a tap on a clickable child button is taken by the button's listener
        // instead.
        view = Utils.findRequiredView(source, R.id.ll_right_menu_bt, "field 'llRightMenuBt' and method 'onViewClicked'");
        target.llRightMenuBt = Utils.castView(view, R.id.ll_right_menu_bt, "field 'llRightMenuBt'", LinearLayout.class);
        llBtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The music group repeats the bt group's pattern with its own ids and fields: four
        // ImageButtons and then their LinearLayout.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_last, "field 'ibtnRightMenuMusicLast' and method 'onViewClicked'");
        target.ibtnRightMenuMusicLast = Utils.castView(view, R.id.ibtn_right_menu_music_last, "field 'ibtnRightMenuMusicLast'", ImageButton.class);
        musicLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_center, "field 'ibtnRightMenuMusicCenter' and method 'onViewClicked'");
        target.ibtnRightMenuMusicCenter = Utils.castView(view, R.id.ibtn_right_menu_music_center, "field 'ibtnRightMenuMusicCenter'", ImageButton.class);
        musicCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_next, "field 'ibtnRightMenuMusicNext' and method 'onViewClicked'");
        target.ibtnRightMenuMusicNext = Utils.castView(view, R.id.ibtn_right_menu_music_next, "field 'ibtnRightMenuMusicNext'", ImageButton.class);
        musicNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_music_more, "field 'ibtnRightMenuMusicMore' and method 'onViewClicked'");
        target.ibtnRightMenuMusicMore = Utils.castView(view, R.id.ibtn_right_menu_music_more, "field 'ibtnRightMenuMusicMore'", ImageButton.class);
        musicMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // As with the bt container, a click here reaches onViewClicked with the LinearLayout as
        // the view, not one of its buttons.
        view = Utils.findRequiredView(source, R.id.ll_right_menu_music, "field 'llRightMenuMusic' and method 'onViewClicked'");
        target.llRightMenuMusic = Utils.castView(view, R.id.ll_right_menu_music, "field 'llRightMenuMusic'", LinearLayout.class);
        llMusicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The fm group, bound in the same order: last, center, next, more, then the container.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_last, "field 'ibtnRightMenuFmLast' and method 'onViewClicked'");
        target.ibtnRightMenuFmLast = Utils.castView(view, R.id.ibtn_right_menu_fm_last, "field 'ibtnRightMenuFmLast'", ImageButton.class);
        fmLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_center, "field 'ibtnRightMenuFmCenter' and method 'onViewClicked'");
        target.ibtnRightMenuFmCenter = Utils.castView(view, R.id.ibtn_right_menu_fm_center, "field 'ibtnRightMenuFmCenter'", ImageButton.class);
        fmCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_next, "field 'ibtnRightMenuFmNext' and method 'onViewClicked'");
        target.ibtnRightMenuFmNext = Utils.castView(view, R.id.ibtn_right_menu_fm_next, "field 'ibtnRightMenuFmNext'", ImageButton.class);
        fmNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_fm_more, "field 'ibtnRightMenuFmMore' and method 'onViewClicked'");
        target.ibtnRightMenuFmMore = Utils.castView(view, R.id.ibtn_right_menu_fm_more, "field 'ibtnRightMenuFmMore'", ImageButton.class);
        fmMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Container for the fm buttons, clickable in its own right like the other group
        // containers.
        view = Utils.findRequiredView(source, R.id.ll_right_menu_fm, "field 'llRightMenuFm' and method 'onViewClicked'");
        target.llRightMenuFm = Utils.castView(view, R.id.ll_right_menu_fm, "field 'llRightMenuFm'", LinearLayout.class);
        llFmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The linein group, the last of the four button groups, follows the same sequence.
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_last, "field 'ibtnRightMenuLineinLast' and method 'onViewClicked'");
        target.ibtnRightMenuLineinLast = Utils.castView(view, R.id.ibtn_right_menu_linein_last, "field 'ibtnRightMenuLineinLast'", ImageButton.class);
        lineinLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_center, "field 'ibtnRightMenuLineinCenter' and method 'onViewClicked'");
        target.ibtnRightMenuLineinCenter = Utils.castView(view, R.id.ibtn_right_menu_linein_center, "field 'ibtnRightMenuLineinCenter'", ImageButton.class);
        lineinCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_next, "field 'ibtnRightMenuLineinNext' and method 'onViewClicked'");
        target.ibtnRightMenuLineinNext = Utils.castView(view, R.id.ibtn_right_menu_linein_next, "field 'ibtnRightMenuLineinNext'", ImageButton.class);
        lineinNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ibtn_right_menu_linein_more, "field 'ibtnRightMenuLineinMore' and method 'onViewClicked'");
        target.ibtnRightMenuLineinMore = Utils.castView(view, R.id.ibtn_right_menu_linein_more, "field 'ibtnRightMenuLineinMore'", ImageButton.class);
        lineinMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Container for the linein buttons; its listener is the last group-level one attached.
        view = Utils.findRequiredView(source, R.id.ll_right_menu_linein, "field 'llRightMenuLinein' and method 'onViewClicked'");
        target.llRightMenuLinein = Utils.castView(view, R.id.ll_right_menu_linein, "field 'llRightMenuLinein'", LinearLayout.class);
        llLineinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The parent RelativeLayout is bound last and also forwards its clicks, so taps that no
        // child takes reach onViewClicked with this layout as the view.
        view = Utils.findRequiredView(source, R.id.rl_right_parent, "field 'rlRightParent' and method 'onViewClicked'");
        target.rlRightParent = Utils.castView(view, R.id.rl_right_parent, "field 'rlRightParent'", RelativeLayout.class);
        rlRightParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    /**
     * Releases everything the constructor set up: first the target's fields, then the listeners on
     * each stored view, then this object's own references.
     */
    @Override
    public void unbind() {
        // Reads target into a local and nulls the field at once, so any later call finds null and
        // fails at the check rather than running the clearing twice.
        RightMenuView target = this.target;
        // A second unbind throws here; without this check it would crash later with a
        // NullPointerException on the View fields that the first call already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the target's fields means any code in RightMenuView that reads them after
        // unbind sees null, so it must check or avoid touching them.
        target.bgRightMenu = null;
        target.ibtnRightMenuBtLast = null;
        target.ibtnRightMenuBtCenter = null;
        target.ibtnRightMenuBtNext = null;
        target.ibtnRightMenuBtMore = null;
        target.llRightMenuBt = null;
        target.ibtnRightMenuMusicLast = null;
        target.ibtnRightMenuMusicCenter = null;
        target.ibtnRightMenuMusicNext = null;
        target.ibtnRightMenuMusicMore = null;
        target.llRightMenuMusic = null;
        target.ibtnRightMenuFmLast = null;
        target.ibtnRightMenuFmCenter = null;
        target.ibtnRightMenuFmNext = null;
        target.ibtnRightMenuFmMore = null;
        target.llRightMenuFm = null;
        target.ibtnRightMenuLineinLast = null;
        target.ibtnRightMenuLineinCenter = null;
        target.ibtnRightMenuLineinNext = null;
        target.ibtnRightMenuLineinMore = null;
        target.llRightMenuLinein = null;
        target.rlRightParent = null;

        // Each anonymous listener holds the final target from the constructor, so removing the
        // listeners breaks the link from the views back to the RightMenuView; the handle is nulled
        // right after so this object no longer holds the view.
        bgRightMenuView.setOnClickListener(null);
        bgRightMenuView = null;
        btLastView.setOnClickListener(null);
        btLastView = null;
        btCenterView.setOnClickListener(null);
        btCenterView = null;
        btNextView.setOnClickListener(null);
        btNextView = null;
        btMoreView.setOnClickListener(null);
        btMoreView = null;
        // Container listeners are removed alongside the buttons, so after unbind neither a button
        // nor its group layout calls onViewClicked.
        llBtView.setOnClickListener(null);
        llBtView = null;
        musicLastView.setOnClickListener(null);
        musicLastView = null;
        musicCenterView.setOnClickListener(null);
        musicCenterView = null;
        musicNextView.setOnClickListener(null);
        musicNextView = null;
        musicMoreView.setOnClickListener(null);
        musicMoreView = null;
        llMusicView.setOnClickListener(null);
        llMusicView = null;
        fmLastView.setOnClickListener(null);
        fmLastView = null;
        fmCenterView.setOnClickListener(null);
        fmCenterView = null;
        fmNextView.setOnClickListener(null);
        fmNextView = null;
        fmMoreView.setOnClickListener(null);
        fmMoreView = null;
        llFmView.setOnClickListener(null);
        llFmView = null;
        lineinLastView.setOnClickListener(null);
        lineinLastView = null;
        lineinCenterView.setOnClickListener(null);
        lineinCenterView = null;
        lineinNextView.setOnClickListener(null);
        lineinNextView = null;
        lineinMoreView.setOnClickListener(null);
        lineinMoreView = null;
        llLineinView.setOnClickListener(null);
        llLineinView = null;
        // The parent layout is the last view detached, matching its place as the last view bound;
        // after this line every field of this object is null.
        rlRightParentView.setOnClickListener(null);
        rlRightParentView = null;
    }
}
