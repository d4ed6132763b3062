package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the answer to one request. Every answer is
 * HTTP 200, as the app reads failures from the "error" field of a JSON answer.
 */
final class Reply {

    final String contentType;
    final byte[] body;

    private Reply(String contentType, byte[] body) {
        this.contentType = contentType;
        this.body = body;
    }

    static Reply json(Object value) {
        return new Reply("application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** {"error": code} */
    static Reply error(String code) {
        Map<String, Object> answer = Json.object("error", code);
        return json(answer);
    }

    static Reply bytes(String contentType, byte[] data) {
        return new Reply(contentType, data);
    }
}
