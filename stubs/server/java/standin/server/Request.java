package standin.server;

import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): one request, its parameters (query string, and
 * the text fields of a multipart body) and its uploaded files.
 */
final class Request {

    /** A file part of a multipart body. */
    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    final String method;
    final String path;
    final Map<String, String> params;
    final Map<String, Upload> files;

    Request(String method, String path, Map<String, String> params, Map<String, Upload> files) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.files = files;
    }

    /** The parameter, or null when absent. */
    String param(String name) {
        return params.get(name);
    }

    /** True when the parameter is there and not empty. */
    boolean has(String name) {
        String value = params.get(name);
        return value != null && !value.isEmpty();
    }

    String param(String name, String otherwise) {
        return has(name) ? params.get(name) : otherwise;
    }

    int intParam(String name, int otherwise) {
        try {
            return has(name) ? Integer.parseInt(params.get(name).trim()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
