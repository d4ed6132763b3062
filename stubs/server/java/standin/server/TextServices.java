package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the text server of TextJourActivity. fetchText
 * answers {"text": {...}} with the text of the day for the application (1 TEXTE, 2 TEXT, 3 POEME,
 * 4 EROS), taken from stubs/server/data/texts/NAME.json ({"texts": [ ... ]}) by the requested day
 * (MMdd), and dated with that day.
 */
final class TextServices {

    private static final String[] APPLICATIONS = {null, "TEXTE", "TEXT", "POEME", "EROS"};
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    private final File textsDir;
    private final Store store;

    TextServices(Store store, File textsDir) {
        this.store = store;
        this.textsDir = textsDir;
    }

    @SuppressWarnings("unchecked")
    Reply handle(Request r) throws IOException {
        synchronized (store) {
            store.requestLog.add(r.param("service", ""));
        }
        if (!"fetchText".equals(r.param("service"))) return Reply.error("unknownService");
        int application = r.intParam("applicationId", 0);
        String day = r.param("day", "");
        if (application < 1 || application >= APPLICATIONS.length) return Reply.error("unknownApplication");
        if (!day.matches("(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])")) return Reply.error("invalidDay");
        File file = new File(textsDir, APPLICATIONS[application] + ".json");
        if (!file.isFile()) return Reply.error("noText");
        Map<String, Object> data = (Map<String, Object>) Json.parse(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        List<Object> texts = (List<Object>) data.get("texts");
        if (texts == null || texts.isEmpty()) return Reply.error("noText");

        int month = Integer.parseInt(day.substring(0, 2));
        int dayOfMonth = Integer.parseInt(day.substring(2));
        int dayOfYear = (month - 1) * 31 + dayOfMonth;
        Map<String, Object> text = new LinkedHashMap<>((Map<String, Object>) texts.get(dayOfYear % texts.size()));
        text.put("day", day);
        text.put("publishDay", MONTHS[month - 1] + " " + dayOfMonth);
        return Reply.json(Json.object("text", text));
    }
}
