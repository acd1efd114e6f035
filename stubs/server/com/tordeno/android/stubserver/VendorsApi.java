/*
 * Stand-in server endpoints (see ClubServer): the club's vendors and their reviews, from data.json
 * "vendors" -> "vendors" {vendor_id, vendor_name, category} and "reviews" {vendor_id, golfer_id,
 * rating, comment, updated_date}. A vendor's rating, count and last reviewer come from its reviews.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VendorsApi implements ClubServer.Api {
    @Override
    public void register(ClubServer server) {
        server.route("GET", "clients/{clientId}/vendors", r -> vendors(server));
        server.route("GET", "clients/{clientId}/vendors/{vendorId}/reviews", r -> reviews(server, r.intParam("vendorId")));
    }

    private static Object vendors(ClubServer server) {
        JsonArray answer = new JsonArray();
        for (JsonElement e : server.data("vendors").getAsJsonArray("vendors")) {
            JsonObject vendor = e.getAsJsonObject().deepCopy();
            JsonArray reviews = reviews(server, vendor.get("vendor_id").getAsInt());
            double sum = 0;
            for (JsonElement review : reviews) sum += review.getAsJsonObject().get("rating").getAsDouble();
            vendor.addProperty("rating", reviews.size() == 0 ? 0 : sum / reviews.size());
            vendor.addProperty("total_ratings", reviews.size());
            JsonObject last = reviews.size() == 0 ? null : reviews.get(0).getAsJsonObject();
            vendor.addProperty("last_reviewer_name", last == null ? null
                    : (last.get("reviewer_first_name").getAsString() + " " + last.get("reviewer_last_name").getAsString()).trim());
            answer.add(vendor);
        }
        return answer;
    }

    /** The vendor's reviews, newest first, with the reviewers' names. */
    private static JsonArray reviews(ClubServer server, int vendorId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : server.data("vendors").getAsJsonArray("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (review.get("vendor_id").getAsInt() != vendorId) continue;
            JsonObject item = new JsonObject();
            for (JsonElement m : server.data.getAsJsonArray("members")) {
                JsonObject member = m.getAsJsonObject();
                if (member.get("memberId").getAsString().equals(review.get("golfer_id").getAsString())) {
                    item.add("reviewer_first_name", member.get("firstName"));
                    item.add("reviewer_last_name", member.get("lastName"));
                    item.add("reviewer_avatar_path", member.get("avatarUrl"));
                }
            }
            item.addProperty("updated_date", review.get("updated_date").getAsString());
            item.add("comment", review.get("comment"));
            item.add("rating", review.get("rating"));
            items.add(item);
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get("updated_date").getAsLong()).reversed());
        JsonArray answer = new JsonArray();
        items.forEach(answer::add);
        return answer;
    }
}
