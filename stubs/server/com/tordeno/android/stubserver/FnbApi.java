/*
 * Stand-in server endpoints for food and beverage ordering (FNBService): the club's menus from
 * data.json "fnb", each member's favorites and orders per menu, stored in that data and answered
 * from it.
 */
package com.tordeno.android.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FnbApi implements ClubServer.Api {
    private static final DateTimeFormatter PLACED_AT = DateTimeFormatter.ofPattern("MMM d, yyyy h:mm a", Locale.US);

    private JsonObject fnb;

    @Override
    public void register(ClubServer server) {
        fnb = server.data("fnb");
        server.route("GET", "clients/{clientId}/menus", r -> menus(r.query.get("tags")));
        server.route("GET", "clients/{clientId}/menus/{menuId}/categories", r -> menu(r.param("menuId")).get("categories"));
        server.route("GET", "golfers/{golferId}/menus/{menuId}/checkoutInfo", r -> {
            menu(r.param("menuId"));
            JsonObject info = new JsonObject();
            if ("true".equals(r.query.get("getReceivalTimes"))) info.add("receivalTimes", entry("receivalTimes", r.param("menuId")));
            info.add("groupDiscounts", entry("groupDiscounts", r.param("golferId")));
            return info;
        });
        server.route("GET", "golfers/{golferId}/menus/{menuId}/favorites", r -> {
            JsonObject menu = menu(r.param("menuId"));
            JsonArray favorites = new JsonArray();
            for (JsonElement id : entry("favorites", key(r))) {
                JsonObject item = item(menu, id.getAsInt()).deepCopy();
                item.addProperty("isFavorite", true);
                favorites.add(item);
            }
            return favorites;
        });
        server.route("POST", "golfers/{golferId}/menus/{menuId}/favorites/{itemId}", r -> {
            JsonArray favorites = entry("favorites", key(r));
            int itemId = item(menu(r.param("menuId")), r.intParam("itemId")).get("itemId").getAsInt();
            for (JsonElement id : favorites) if (id.getAsInt() == itemId) return null;
            favorites.add(itemId);
            return null;
        });
        server.route("DELETE", "golfers/{golferId}/menus/{menuId}/favorites/{itemId}", r -> {
            JsonArray favorites = entry("favorites", key(r));
            for (int i = favorites.size() - 1; i >= 0; i--) if (favorites.get(i).getAsInt() == r.intParam("itemId")) favorites.remove(i);
            return null;
        });
        server.route("POST", "golfers/{golferId}/menus/{menuId}/orders", r -> {
            JsonObject menu = menu(r.param("menuId"));
            if (menu.has("viewOnly") && menu.get("viewOnly").getAsBoolean()) throw new ClubServer.Failure(400, "menu is view only");
            JsonObject order = r.json();
            if (!order.has("items") || order.getAsJsonArray("items").size() == 0) throw new ClubServer.Failure(400, "an order needs items");
            for (JsonElement line : order.getAsJsonArray("items")) item(menu, line.getAsJsonObject().get("itemId").getAsInt());
            order.addProperty("placedAt", LocalDateTime.now().withNano(0).toString());
            entry("orders", key(r)).add(order);
            return order;
        });
        server.route("GET", "golfers/{golferId}/menus/{menuId}/orders", r -> {
            JsonObject menu = menu(r.param("menuId"));
            JsonArray history = new JsonArray();
            JsonArray orders = entry("orders", key(r));
            for (int i = orders.size() - 1; i >= 0; i--) history.add(historical(menu, orders.get(i).getAsJsonObject()));
            return history;
        });
    }

    private JsonArray menus(String tags) {
        if (tags == null || tags.isEmpty()) return fnb.getAsJsonArray("menus");
        List<String> wanted = Arrays.asList(tags.split(","));
        JsonArray menus = new JsonArray();
        for (JsonElement menu : fnb.getAsJsonArray("menus")) {
            JsonArray menuTags = menu.getAsJsonObject().getAsJsonArray("tags");
            if (menuTags == null) continue;
            for (JsonElement tag : menuTags) {
                if (wanted.contains(tag.getAsString())) {
                    menus.add(menu);
                    break;
                }
            }
        }
        return menus;
    }

    private JsonObject menu(String menuId) {
        for (JsonElement menu : fnb.getAsJsonArray("menus")) {
            if (menu.getAsJsonObject().get("menuId").getAsString().equals(menuId)) return menu.getAsJsonObject();
        }
        throw new ClubServer.Failure(404, "no menu " + menuId);
    }

    private static JsonObject item(JsonObject menu, int itemId) {
        for (JsonElement category : menu.getAsJsonArray("categories")) {
            for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("itemId").getAsInt() == itemId) return item.getAsJsonObject();
            }
        }
        throw new ClubServer.Failure(404, "no item " + itemId);
    }

    private static String key(ClubServer.Request r) {
        return r.param("golferId") + "/" + r.param("menuId");
    }

    /** The list under fnb.{table}.{key}, created empty when absent. */
    private JsonArray entry(String table, String key) {
        if (!fnb.has(table)) fnb.add(table, new JsonObject());
        JsonObject rows = fnb.getAsJsonObject(table);
        if (!rows.has(key)) rows.add(key, new JsonArray());
        return rows.getAsJsonArray(key);
    }

    /** A stored order as the app's FNBHistoricalOrder: a line per item with its total and choices. */
    private static JsonObject historical(JsonObject menu, JsonObject order) {
        JsonObject result = new JsonObject();
        result.addProperty("placedAtFormatted", LocalDateTime.parse(order.get("placedAt").getAsString()).format(PLACED_AT));
        JsonArray items = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject menuItem = item(menu, line.get("itemId").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("name", menuItem.get("itemName").getAsString());
            item.addProperty("price", new BigDecimal(line.get("lineTotal").getAsString()).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            item.add("specialInstructions", line.get("comments"));
            for (String image : new String[]{"itemImageUrl", "itemImageWidthPixels", "itemImageHeightPixels"}) {
                if (menuItem.has(image)) item.add(image, menuItem.get(image));
            }
            JsonArray options = new JsonArray();
            if (line.has("modifiers")) {
                for (JsonElement modifier : line.getAsJsonArray("modifiers")) options.add(modifier.deepCopy());
            }
            item.add("options", options);
            items.add(item);
        }
        result.add("items", items);
        return result;
    }
}
