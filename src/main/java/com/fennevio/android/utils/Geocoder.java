package com.fennevio.android.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class Geocoder {
    /**
     * Looks up the address for the given coordinates.
     *
     * @param geoLat latitude
     * @param geoLng longitude
     * @return the address, or an empty string if the lookup fails
     */
    public static String reverseGeocode(Double geoLat, Double geoLng) {
        String response = "";

        try {
            // Coordinates are concatenated as text, so a null argument becomes "null" in the
            // query.
            URL url = new URL("http://maps.google.com/maps/geo?q=" + geoLat + "," + geoLng + "&output=json&oe=utf8&sensor=true&key=");

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // No request body: output on would turn the GET into a POST.
            connection.setDoOutput(false);
            // Sets only a 10 s read timeout. Connecting uses the platform default timeout.
            connection.setReadTimeout(10000);
            connection.connect();
            InputStream inputStream = null;
            // try to get the input stream from the connection
            try {
                inputStream = connection.getInputStream();
                // Read Server Response
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8192);
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    inputStream.close();
                }
                response = writer.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Takes the address of the first Placemark. A missing or empty array throws, is caught
            // below, and yields "".
            if (!response.equals("")) {
                JSONObject object = new JSONObject(response);
                JSONArray placeMarks = object.getJSONArray("Placemark");
                JSONObject o = placeMarks.getJSONObject(0);
                String address = o.getString("address");
                response = address;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = "";
        }
        return response;
    }
}
