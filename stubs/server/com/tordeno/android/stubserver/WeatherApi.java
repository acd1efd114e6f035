/*
 * Stand-in server endpoints (see ClubServer): the club's weather forecast and air quality, from
 * data.json "weather" -> "forecast" and "aqi".
 */
package com.tordeno.android.stubserver;

public class WeatherApi implements ClubServer.Api {
    @Override
    public void register(ClubServer server) {
        server.route("GET", "clients/{clientId}/weather", r -> part(server, r, "forecast"));
        server.route("GET", "clients/{clientId}/weather/aqi", r -> part(server, r, "aqi"));
    }

    private static Object part(ClubServer server, ClubServer.Request r, String key) {
        if (!r.param("clientId").equals(server.data("client").get("clientId").getAsString())
                || !server.data("weather").has(key)) {
            throw new ClubServer.Failure(404, "no " + key + " for client " + r.param("clientId"));
        }
        return server.data("weather").get(key);
    }
}
