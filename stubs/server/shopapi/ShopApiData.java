/*
 * The shop API stand-in's data and rules (see ShopApiServer): answers each request from
 * stubs/data/shops.json and from what earlier requests wrote, kept while the server runs.
 */
package shopapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class ShopApiData {

    /** Codes the app has a text for: api_error_1 and api_error_2. */
    static final int NO_CLIENT = 1, NO_SHOP = 2;

    private final File mFile;
    private JsonObject mState;

    ShopApiData(File file) {
        mFile = file;
        reset();
    }

    /**
     * Back to the data file, forgetting every write.
     */
    public synchronized void reset() {
        try {
            mState = JsonParser.parseString(new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String list : new String[]{"reservations", "openings"}) mState.add(list, new JsonArray());
        mState.add("push", new JsonObject());
        mState.add("plays", new JsonObject());
    }

    /**
     * The whole state, as the data file's JSON plus reservations, openings, push and plays.
     */
    public synchronized JsonObject state() {
        return mState;
    }

    synchronized String answer(String path, Map<String, String> p) {
        JsonElement answer;
        try {
            switch (path) {
                case "/webservices/commerce_json.php": answer = p.containsKey("id") ? detail(p) : shops(p); break;
                case "/webservices/client_json.php": answer = account(client(p.get("id"))); break;
                case "/webservices/mobile.php": answer = mobile(p); break;
                case "/webservices/misc.php": answer = misc(p.get("action")); break;
                case "/webservices/decouverte_json.php": answer = news(shop(p.get("id_commerce"))); break;
                case "/webservices/carte_json.php": answer = p.containsKey("id_plat") ? meal(p.get("id_plat")) : meals(shop(p.get("id_commerce"))); break;
                case "/webservices/jeu_json.php": answer = game(shop(p.get("id_commerce")), client(p.get("id_client"))); break;
                case "/webservices/faq_json.php": answer = mState.get("help"); break;
                case "/webservices/capteur_json.php": answer = beacon(p.get("id")); break;
                case "/includes/class/push.php": answer = push(p); break;
                default: return null;
            }
        } catch (Failure failure) {
            JsonObject error = new JsonObject();
            error.addProperty("success", false);
            error.addProperty("error", failure.getMessage());
            if (failure.mCode != 0) error.addProperty("code", failure.mCode);
            return error.toString();
        }
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        ok.add("data", answer == null ? JsonNull.INSTANCE : answer);
        return ok.toString();
    }

    private static class Failure extends RuntimeException {
        final int mCode;

        Failure(String message, int code) {
            super(message);
            mCode = code;
        }
    }

    // ===== SHOPS =====

    private JsonObject shop(String id) {
        for (JsonElement shop : mState.getAsJsonArray("shops")) {
            if (String.valueOf(shop.getAsJsonObject().get("id_commerce").getAsInt()).equals(id)) return shop.getAsJsonObject();
        }
        throw new Failure("Commerce inconnu : " + id, NO_SHOP);
    }

    private static int publicOffers(JsonObject shop) {
        int count = 0;
        for (JsonElement offer : array(shop, "offers")) count += offer.getAsJsonObject().get("isPublic").getAsInt();
        return count;
    }

    private JsonArray shops(Map<String, String> p) {
        String search = p.getOrDefault("search", "").toLowerCase();
        JsonArray members = null;
        if (p.containsKey("list")) {
            for (JsonElement group : mState.getAsJsonArray("groups")) {
                if (group.getAsJsonObject().get("id_commerce").getAsString().equals(p.get("list"))) members = array(group.getAsJsonObject(), "members");
            }
            if (members == null) members = new JsonArray();
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : mState.getAsJsonArray("shops")) {
            JsonObject shop = element.getAsJsonObject();
            String text = (text(shop, "nom") + " " + text(shop, "ville") + " " + text(shop, "type_commerce")).toLowerCase();
            boolean keep = text.contains(search)
                    && (!p.containsKey("search_id_type") || shop.get("id_type").getAsString().equals(p.get("search_id_type")))
                    && (members == null || members.contains(shop.get("id_commerce")));
            if (keep && p.containsKey("search_rayon")) {
                keep = distanceKm(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")),
                        shop.get("latitude").getAsDouble(), shop.get("longitude").getAsDouble()) <= Double.parseDouble(p.get("search_rayon"));
            }
            if (keep) {
                JsonObject summary = copy(shop, "id_commerce", "id_type", "nom", "type_commerce", "logo", "ville", "longitude", "latitude");
                summary.addProperty("hasPublic", publicOffers(shop));
                result.add(summary);
            }
        }
        return result;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject detail(Map<String, String> p) {
        JsonObject shop = shop(p.get("id"));
        JsonObject client = p.containsKey("id_client") ? client(p.get("id_client")) : null;
        JsonObject detail = shop.deepCopy();
        for (String key : new String[]{"offers", "news", "meals", "game", "fidelite_total"}) detail.remove(key);
        detail.addProperty("hasPublic", publicOffers(shop));
        JsonArray actions = new JsonArray();
        for (JsonElement offer : array(shop, "offers")) {
            if (offer.getAsJsonObject().get("isPublic").getAsInt() == 1 || (client != null && heldOffer(client, shop, offer.getAsJsonObject()) != null)) actions.add(offer);
        }
        detail.add("action", actions);
        JsonObject loyalty = new JsonObject();
        loyalty.addProperty("totalite", shop.has("fidelite_total") ? shop.get("fidelite_total").getAsInt() : 0);
        JsonObject points = client == null ? null : client.getAsJsonObject("points");
        String shopId = shop.get("id_commerce").getAsString();
        loyalty.addProperty("point_clt", points != null && points.has(shopId) ? points.get(shopId).getAsInt() : 0);
        detail.add("fidelite", loyalty);
        int unread = 0;
        for (JsonElement news : array(shop, "news")) unread += news.getAsJsonObject().get("nouveau").getAsInt();
        detail.addProperty("nb_news", array(shop, "news").size());
        detail.addProperty("nb_unread_news", unread);
        detail.addProperty("nb_meals", array(shop, "meals").size());
        return detail;
    }

    private JsonArray news(JsonObject shop) {
        JsonArray result = new JsonArray();
        for (JsonElement news : array(shop, "news")) {
            JsonObject item = news.getAsJsonObject().deepCopy();
            item.addProperty("id_commerce", shop.get("id_commerce").getAsString());
            result.add(item);
        }
        return result;
    }

    /**
     * Meals by category name, without their HTML, which the app fetches one meal at a time.
     */
    private JsonObject meals(JsonObject shop) {
        JsonObject result = new JsonObject();
        for (JsonElement meal : array(shop, "meals")) {
            JsonObject item = meal.getAsJsonObject().deepCopy();
            item.remove("content_html");
            String category = text(item, "nom_categorie");
            if (!result.has(category)) result.add(category, new JsonArray());
            result.getAsJsonArray(category).add(item);
        }
        return result;
    }

    private JsonObject meal(String id) {
        for (JsonElement shop : mState.getAsJsonArray("shops")) {
            for (JsonElement meal : array(shop.getAsJsonObject(), "meals")) {
                if (meal.getAsJsonObject().get("id_plat").getAsString().equals(id)) return meal.getAsJsonObject();
            }
        }
        throw new Failure("Plat inconnu : " + id, 0);
    }

    private JsonElement misc(String action) {
        if ("getCategorie".equals(action)) return mState.get("categories");
        if (!"getGroup".equals(action)) throw new Failure("Action inconnue : " + action, 0);
        JsonArray groups = new JsonArray();
        for (JsonElement group : mState.getAsJsonArray("groups")) {
            JsonObject item = group.getAsJsonObject().deepCopy();
            item.remove("members");
            groups.add(item);
        }
        return groups;
    }

    /**
     * Every n-th play of a shop's game wins (n from the shop's data), so a run can be repeated.
     */
    private JsonObject game(JsonObject shop, JsonObject client) {
        if (!shop.has("game")) throw new Failure("Pas de jeu dans ce commerce.", 0);
        JsonObject plays = mState.getAsJsonObject("plays");
        String shopId = shop.get("id_commerce").getAsString();
        int count = (plays.has(shopId) ? plays.get(shopId).getAsInt() : 0) + 1;
        plays.addProperty(shopId, count);
        boolean win = count % shop.getAsJsonObject("game").get("every").getAsInt() == 0;
        JsonObject result = new JsonObject();
        result.addProperty("win", win ? 1 : 0);
        result.addProperty("message", win ? text(shop.getAsJsonObject("game"), "message") : "");
        return result;
    }

    private JsonObject beacon(String id) {
        for (JsonElement beacon : mState.getAsJsonArray("beacons")) {
            if (beacon.getAsJsonObject().get("id").getAsString().equals(id)) return beacon.getAsJsonObject();
        }
        throw new Failure("Capteur inconnu : " + id, 0);
    }

    // ===== CLIENTS =====

    private JsonObject client(String id) {
        for (JsonElement client : mState.getAsJsonArray("clients")) {
            if (client.getAsJsonObject().get("id_client").getAsString().equals(id)) return client.getAsJsonObject();
        }
        throw new Failure("Client inconnu : " + id, NO_CLIENT);
    }

    private static JsonObject heldOffer(JsonObject client, JsonObject shop, JsonObject offer) {
        for (JsonElement held : array(client, "offers")) {
            if (held.getAsJsonObject().get("id_commerce").equals(shop.get("id_commerce"))
                    && held.getAsJsonObject().get("id_action").equals(offer.get("id_action"))) return held.getAsJsonObject();
        }
        return null;
    }

    private JsonObject favorite(JsonObject client, String shopId) {
        for (JsonElement favorite : array(client, "favorites")) {
            if (favorite.getAsJsonObject().get("id_commerce").getAsString().equals(shopId)) return favorite.getAsJsonObject();
        }
        return null;
    }

    /**
     * The client as the app's AccountInfo: its fields, its favourites as Commerce and its offers as
     * AccountOffer.
     */
    private JsonObject account(JsonObject client) {
        JsonObject account = copy(client, "id_client", "prenom", "nom", "email", "telephone", "dateNaissance", "cp", "ville", "contact");
        JsonArray commerces = new JsonArray();
        for (JsonElement favorite : array(client, "favorites")) {
            JsonObject shop = shop(favorite.getAsJsonObject().get("id_commerce").getAsString());
            JsonObject commerce = copy(shop, "id_commerce", "type_commerce", "ville", "logo", "images");
            commerce.addProperty("nom_commerce", text(shop, "nom"));
            commerce.addProperty("isFavoris", 1);
            commerce.add("envoiMenu", favorite.getAsJsonObject().get("menu"));
            commerces.add(commerce);
        }
        account.add("commerce", commerces);
        JsonArray actions = new JsonArray();
        for (JsonElement held : array(client, "offers")) {
            JsonObject shop = shop(held.getAsJsonObject().get("id_commerce").getAsString());
            for (JsonElement offer : array(shop, "offers")) {
                if (offer.getAsJsonObject().get("id_action").equals(held.getAsJsonObject().get("id_action"))) {
                    JsonObject action = copy(offer.getAsJsonObject(), "id_action", "titre", "dateDebut", "dateFin", "description", "contenu_html", "isPublic", "image");
                    action.add("id_commerce", shop.get("id_commerce"));
                    action.add("nom_commerce", shop.get("nom"));
                    action.add("ville_commerce", shop.get("ville"));
                    actions.add(action);
                }
            }
        }
        account.add("action", actions);
        return account;
    }

    private JsonElement mobile(Map<String, String> p) {
        String action = p.getOrDefault("action", "");
        if (action.equals("compte")) return saveAccount(p);
        if (action.equals("reserve")) return reserve(p);
        if (action.equals("open_notif")) {
            if (!"0".equals(p.get("id_client"))) client(p.get("id_client"));
            mState.getAsJsonArray("openings").add(new Gson().toJsonTree(p));
            return null;
        }
        JsonObject client = client(p.get("id_client"));
        JsonObject shop = shop(p.get("id_commerce"));
        String shopId = shop.get("id_commerce").getAsString();
        JsonObject favorite = favorite(client, shopId);
        switch (action) {
            case "add_favorite":
                if (favorite == null) {
                    favorite = new JsonObject();
                    favorite.add("id_commerce", shop.get("id_commerce"));
                    favorite.addProperty("menu", 0);
                    array(client, "favorites").add(favorite);
                }
                for (JsonElement offer : array(shop, "offers")) {
                    if (offer.getAsJsonObject().get("id_action").getAsString().equals(p.get("id_action")) && heldOffer(client, shop, offer.getAsJsonObject()) == null) {
                        JsonObject held = new JsonObject();
                        held.add("id_commerce", shop.get("id_commerce"));
                        held.add("id_action", offer.getAsJsonObject().get("id_action"));
                        array(client, "offers").add(held);
                    }
                }
                return null;
            case "remove_favorite":
                if (favorite != null) array(client, "favorites").remove(favorite);
                return null;
            case "alert_client":
                if (favorite == null) throw new Failure("Ce commerce n'est pas dans vos favoris.", 0);
                favorite.addProperty("menu", "1".equals(p.get("send_ok")) ? 1 : 0);
                return null;
            case "delete_action":
                for (JsonElement held : array(client, "offers")) {
                    if (held.getAsJsonObject().get("id_commerce").getAsString().equals(shopId)
                            && held.getAsJsonObject().get("id_action").getAsString().equals(p.get("id_action"))) {
                        array(client, "offers").remove(held);
                        return new JsonPrimitive("Offre supprimée");
                    }
                }
                throw new Failure("Offre inconnue : " + p.get("id_action"), 0);
            default:
                throw new Failure("Action inconnue : " + action, 0);
        }
    }

    /**
     * Creates the client, or updates the one with that e-mail, else that phone.
     */
    private JsonObject saveAccount(Map<String, String> p) {
        String email = p.getOrDefault("email", ""), phone = p.getOrDefault("telephone", "");
        if (email.isEmpty() && phone.isEmpty()) throw new Failure("Un e-mail ou un téléphone est nécessaire.", 0);
        JsonObject found = null;
        int lastId = 0;
        for (JsonElement element : mState.getAsJsonArray("clients")) {
            JsonObject client = element.getAsJsonObject();
            lastId = Math.max(lastId, client.get("id_client").getAsInt());
            boolean sameEmail = !email.isEmpty() && email.equalsIgnoreCase(text(client, "email"));
            boolean samePhone = email.isEmpty() && phone.equals(text(client, "telephone"));
            if (sameEmail || samePhone) found = client;
        }
        if (found == null) {
            found = new JsonObject();
            found.addProperty("id_client", lastId + 1);
            found.add("favorites", new JsonArray());
            found.add("offers", new JsonArray());
            found.add("points", new JsonObject());
            mState.getAsJsonArray("clients").add(found);
        }
        for (String field : new String[]{"prenom", "nom", "email", "telephone", "dateNaissance", "cp", "ville"}) {
            if (p.containsKey(field)) found.addProperty(field, p.get(field));
        }
        if (p.containsKey("contact")) found.addProperty("contact", Integer.parseInt(p.get("contact")));
        return account(found);
    }

    private JsonElement reserve(Map<String, String> p) {
        for (String field : new String[]{"id_commerce", "date", "heure", "prenom", "nom", "email", "telephone", "nb_personnes"}) {
            if (p.getOrDefault(field, "").isEmpty()) throw new Failure("Champ manquant : " + field, 0);
        }
        client(p.get("id_client"));
        shop(p.get("id_commerce"));
        if (!p.get("nb_personnes").matches("[1-9][0-9]*")) throw new Failure("Nombre de personnes invalide.", 0);
        mState.getAsJsonArray("reservations").add(new Gson().toJsonTree(p));
        return null;
    }

    /**
     * register or unregister phoneid under each channel of the JSON list channels.
     */
    private JsonElement push(Map<String, String> p) {
        String phoneId = p.getOrDefault("phoneid", "");
        if (phoneId.isEmpty()) throw new Failure("phoneid manquant", 0);
        JsonObject push = mState.getAsJsonObject("push");
        for (JsonElement channel : JsonParser.parseString(p.getOrDefault("channels", "[]")).getAsJsonArray()) {
            String name = channel.getAsString();
            if (!push.has(name)) push.add(name, new JsonArray());
            JsonArray phones = push.getAsJsonArray(name);
            phones.remove(new JsonPrimitive(phoneId));
            if ("register".equals(p.get("action"))) phones.add(phoneId);
            else if (!"unregister".equals(p.get("action"))) throw new Failure("Action inconnue : " + p.get("action"), 0);
        }
        return null;
    }

    // ===== JSON =====

    private static JsonArray array(JsonObject object, String name) {
        if (!object.has(name)) object.add(name, new JsonArray());
        return object.getAsJsonArray(name);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static JsonObject copy(JsonObject from, String... names) {
        JsonObject to = new JsonObject();
        for (String name : names) {
            if (from.has(name)) to.add(name, from.get(name).deepCopy());
        }
        return to;
    }
}
