/*
 * Answers the understanding service's ask call after checking its SHA-1 signature. It matches the
 * text against a fixed rule table where the real service understands free speech, so any phrasing
 * the patterns miss falls through to a Chat reply that echoes the text.
 */
package standin;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the understanding service (/deep-brain-api/ask), answered on the local server
 * ({@link TuringServer}, reached as the JVM's HTTP proxy). It checks the request's signature
 * (password digest with the robot id) and answers NO_PRIVILEGE when it does not hold; otherwise a
 * small rule table turns the input text into the attributes the app's handlers read: playback
 * control, a phone call, a reminder (its time counted from now), a song of the server's catalogue
 * (TuringServer's), or a plain text reply.
 */
public class DeepBrainRules {
    public static final String SECRET = "YOUR_ROBOT_ID";
    private static final String[][] CONTROLS = {
            {"暂停|pause", "暂停"}, {"停止|stop", "停止"}, {"继续|继续播放|播放|play|resume", "继续"},
            {"下一首|next|next song", "下一首"}, {"上一首|previous|previous song", "上一首"}, {"换一首", "换一首"}};
    private static final Pattern CALL = Pattern.compile("^(?:打电话给|call )(.+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern REMIND = Pattern.compile("^(\\d+)(秒|分钟|小时)后提醒我(.+)$");
    private static final Pattern SONG = Pattern.compile("^(?:我想听|播放|来一首|play )(.+)$", Pattern.CASE_INSENSITIVE);

    public static String ask(TuringServer server, String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        JsonObject head = new JsonObject();
        answer.add("responseHead", head);
        JsonObject token = request.getAsJsonObject("requestHead").getAsJsonObject("accessToken");
        if (!digest(token.get("nonce").getAsString() + token.get("createdTime").getAsString() + SECRET)
                .equals(token.get("privateKey").getAsString())) {
            head.addProperty("statusCode", "NO_PRIVILEGE");
            return answer.toString();
        }
        head.addProperty("statusCode", "OK");
        // Rules are tried in order: controls, call, reminder, song, then Chat. Unlike the real
        // service, no meaning is inferred beyond these literal patterns.
        String text = request.getAsJsonObject("nlpData").get("inputText").getAsString().trim().replaceAll("[。.!！?？]+$", "");
        JsonObject data = new JsonObject();
        answer.add("commandData", data);
        for (String[] control : CONTROLS) {
            if (text.toLowerCase().matches(control[0])) {
                data.addProperty("functionCode", "PlayControl");
                data.add("commandAttrs", attrs("播放控制", control[1]));
                return answer.toString();
            }
        }
        Matcher m = CALL.matcher(text);
        if (m.matches()) {
            data.addProperty("functionCode", "PhoneCall");
            data.addProperty("ttsText", "正在呼叫" + m.group(1));
            data.add("commandAttrs", attrs("联系人", m.group(1)));
            return answer.toString();
        }
        m = REMIND.matcher(text);
        if (m.matches()) {
            Calendar at = Calendar.getInstance();
            int amount = Integer.parseInt(m.group(1));
            at.add("秒".equals(m.group(2)) ? Calendar.SECOND : "分钟".equals(m.group(2)) ? Calendar.MINUTE : Calendar.HOUR_OF_DAY, amount);
            String time = at.get(Calendar.YEAR) + "," + (at.get(Calendar.MONTH) + 1) + "," + at.get(Calendar.DAY_OF_MONTH) + ","
                    + at.get(Calendar.HOUR_OF_DAY) + "," + at.get(Calendar.MINUTE) + "," + at.get(Calendar.SECOND);
            data.addProperty("functionCode", "Reminder");
            JsonArray attrs = attrs("备忘事件", m.group(3));
            attrs.addAll(attrs("executeTime", time));
            data.add("commandAttrs", attrs);
            return answer.toString();
        }
        m = SONG.matcher(text);
        if (m.matches()) {
            JsonArray links = new JsonArray();
            for (TuringServer.Track track : server.catalogue) {
                if (m.group(1).contains(track.title) || m.group(1).contains(track.singer)) {
                    JsonObject link = new JsonObject();
                    link.addProperty("resName", track.title);
                    link.addProperty("accessURL", "http://api.deepbrain.ai:8383/music/" + track.id + ".mp3");
                    link.add("resAttrs", attrs("artist", track.singer));
                    links.add(link);
                }
            }
            if (links.size() > 0) {
                data.addProperty("functionCode", "Music");
                data.addProperty("dataType", "hylink");
                data.addProperty("linkType", "audio");
                data.add("linkResources", links);
                return answer.toString();
            }
            data.addProperty("ttsText", "没有找到" + m.group(1));
            return answer.toString();
        }
        data.addProperty("functionCode", "Chat");
        data.addProperty("ttsText", "你说的是" + text);
        return answer.toString();
    }

    private static JsonArray attrs(String name, String value) {
        JsonObject attr = new JsonObject();
        attr.addProperty("attrName", name);
        attr.addProperty("attrValue", value);
        JsonArray array = new JsonArray();
        array.add(attr);
        return array;
    }

    private static String digest(String s) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
