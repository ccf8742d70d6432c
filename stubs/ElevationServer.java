/*
 * Stand-in for the Google Maps Elevation API's XML endpoint, which can't be reached here.
 * GET .../elevation/xml?locations=lat,lng|lat,lng|...&sensor=false answers an ElevationResponse
 * with one result per requested location, in request order. The elevations are made up: smooth
 * hills some kilometres across, 300 m + 150 m sin(4000 lat) cos(3000 lng) + 60 m sin(9000 (lat + lng)),
 * lat and lng in radians, computed from each location. A missing or malformed locations parameter gets the status
 * INVALID_REQUEST and no result. It listens on the loopback address only. It is a plain socket
 * server, because the JDK's HttpServer refuses the raw "|" that the app sends in its query.
 * Run: java stubs/ElevationServer.java PORT
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ElevationServer
    {
    public static void main(String[] args) throws IOException
        {
        ServerSocket server = start(Integer.parseInt(args[0]));
        System.out.println("elevation service on http://localhost:" + server.getLocalPort() + "/maps/api/elevation/xml");
        }

    /** Starts the service on the port, 0 for a free one; closing the socket stops it. */
    public static ServerSocket start(int port) throws IOException
        {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() ->
            {
            while (!server.isClosed())
                try (Socket socket = server.accept())
                    {
                    answer(socket);
                    }
                catch (IOException e)
                    {
                    }
            }).start();
        return server;
        }

    public static double elevation(double lat, double lng)
        {
        double rLat = Math.toRadians(lat);
        double rLng = Math.toRadians(lng);
        return 300 + 150 * Math.sin(4000 * rLat) * Math.cos(3000 * rLng) + 60 * Math.sin(9000 * (rLat + rLng));
        }

    private static void answer(Socket socket) throws IOException
        {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
            {
            }
        if (requestLine == null)
            return;
        // GET /maps/api/elevation/xml?locations=...&sensor=false HTTP/1.1
        String target = requestLine.split(" ")[1];
        String locations = null;
        if (target.contains("?"))
            for (String parameter : target.substring(target.indexOf('?') + 1).split("&"))
                if (parameter.startsWith("locations="))
                    locations = URLDecoder.decode(parameter.substring("locations=".length()), StandardCharsets.UTF_8);

        String status = "OK";
        StringBuilder results = new StringBuilder();
        try
            {
            for (String location : locations.split("\\|", -1))
                {
                String[] latLng = location.split(",", -1);
                double lat = Double.parseDouble(latLng[0]);
                double lng = Double.parseDouble(latLng[1]);
                if (latLng.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180)
                    throw new IllegalArgumentException(location);
                results.append(String.format(Locale.ROOT,
                        "<result><location><lat>%.7f</lat><lng>%.7f</lng></location><elevation>%.7f</elevation><resolution>30.0</resolution></result>",
                        lat, lng, elevation(lat, lng)));
                }
            }
        catch (RuntimeException e)
            {
            status = "INVALID_REQUEST";
            results.setLength(0);
            }

        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ElevationResponse><status>" + status + "</status>"
                + results + "</ElevationResponse>").getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/xml; charset=UTF-8\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
        }
    }
