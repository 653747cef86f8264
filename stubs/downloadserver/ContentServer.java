/*
 * Stand-in for the app's download server, which can't be had here. It packs a content folder
 * (stubs/content by default) into a zip, with folder entries, and serves it with the JDK's
 * HttpServer on 127.0.0.1 at the path that the app asks for.
 * Run: java stubs/downloadserver/ContentServer.java [port] [content folder]
 */
package downloadserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {
    public static final String PATH = "/dataapp/content.zip";

    public static HttpServer start(int port, File content) throws IOException {
        final byte[] zip = pack(content);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip);
            }
        });
        server.start();
        return server;
    }

    public static byte[] pack(File content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, content, "");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
                add(zip, file, name + "/");
            } else {
                zip.putNextEntry(new ZipEntry(name));
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File content = new File(args.length > 1 ? args[1] : "stubs/content");
        start(port, content);
        System.out.println("Serving " + content + " at http://127.0.0.1:" + port + PATH);
    }
}
