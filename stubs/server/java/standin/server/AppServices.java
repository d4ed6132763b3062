/*
 * Answers each request by its service parameter. app and shop hold the store's lock for the whole
 * call, append the service name to requestLog, and pass the request to one private handler, which
 * reads the Request's params and files, reads or changes the Store's maps and returns a Reply as
 * JSON, an error string or bytes. Most handlers first look up the device from serialNumber through
 * device(), which registers a serial it has not seen before. owner() ties persons to the device
 * or, once the device is attached, to its account, so attach() must move the device's persons when
 * the device joins an account. Each online game links two Sides, creator and opponent, and their
 * played flags and scores drive the waiting, played and champion lists.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.Store.Account;
import standin.server.Store.Conflict;
import standin.server.Store.Device;
import standin.server.Store.FamilyUser;
import standin.server.Store.Link;
import standin.server.Store.Message;
import standin.server.Store.OnlineGame;
import standin.server.Store.Person;
import standin.server.Store.Result;
import standin.server.Store.Side;

/**
 * Part of the stand-in server (see StandInServer): the services of the app's own server and of its
 * shop, answered from what the request carries and what the Store holds, in the shapes the app
 * reads (ConnectionConstants, StimartConnectionConstants and the tasks that parse the answers).
 * <p>
 * It grants no subscription: every device is in visit mode, a subscription or licence code is
 * refused (invalidCode), and a store receipt is refused (invalidReceipt).
 */
final class AppServices {

    /** Games with champion trophies: the champions of the month are counted on their online games. */
    static final Set<String> CHAMPION_GAMES = new HashSet<>(Arrays.asList(
            "QUIZZLE", "SEQUENCE", "CASCADE", "PUZZLE", "CALCULUS", "SUDOKU", "INTRUS", "PANURGE", "SIMILI",
            "COLORFORM", "SHAPEBOX"));

    /** Length of the visit when the app does not give one. */
    static final int DEFAULT_VISIT_DAYS = 7;

    /** Fields of createResult kept with the result and sent back by synchroResults. */
    private static final List<String> RESULT_FIELDS = Arrays.asList("date", "level", "context", "score1", "score2",
            "score3", "score4", "score5", "score6", "extraData", "points", "duration", "successRate", "interrupted",
            "gameMode", "appVersion", "versionCode", "scoreVersion", "status", "onlineGameId", "appSpecific");
    private static final Set<String> TEXT_RESULT_FIELDS = new HashSet<>(Arrays.asList("date", "context",
            "extraData", "gameMode", "appVersion", "status", "appSpecific"));

    private final Store store;
    private final File resourcesDir;

    AppServices(Store store, File resourcesDir) {
        this.store = store;
        this.resourcesDir = resourcesDir;
    }

    /** A service of the app's server (BASE_URL, BASE_URL_RES and BASE_URL_POST). */
    Reply app(Request r) throws IOException {
        String service = r.param("service", "");
        synchronized (store) {
            store.requestLog.add(service);
            switch (service) {
                case "checkOrSetDevice": return checkOrSetDevice(r);
                case "synchroEnd": return synchroEnd(r);
                case "activateSubscription": return activateSubscription(r);
                case "addNotificationDevice": return addNotificationDevice(r);
                case "createAccount": return createAccount(r);
                case "login": return login(r, r.param("email", ""), true);
                case "loginAppUser": return loginAppUser(r);
                case "checkOrConsumeCode": return Reply.error("invalidCode");
                case "retrieveCode": return retrieveCode(r);
                case "askForPayment": return askForPayment(r);
                case "attachToInstitution": return attachToInstitution(r);
                case "addPerson": return addPerson(r);
                case "synchroPersons": return synchroPersons(r);
                case "updatePersonFromMobile": return updatePerson(r);
                case "createResult": return createResult(r);
                case "synchroResults": return synchroResults(r);
                case "getPersonChampionsTrophies": return championTrophies(r);
                case "getResourcesForApp": return resources(r);
                case "synchroMessagesAndUsers": return synchroMessages(r);
                case "sendMessage": return sendMessage(r);
                case "updateMessageState": return updateMessageState(r);
                case "downloadImage": return downloadImage(r);
                case "searchOnlinePlayer": return searchOnlinePlayer(r);
                case "getRecentOpponents": return recentOpponents(r);
                case "getInstitutionsInCommunity": return institutionsInCommunity(r);
                case "playedGames": return playedGames(r);
                case "waitingGames": return waitingGames(r);
                case "userScore": return userScore(r);
                case "startGame": return startGame(r);
                default: return Reply.error("unknownService");
            }
        }
    }

    /** A service of the shop (SHOP_URL). */
    Reply shop(Request r) {
        String service = r.param("service", "");
        synchronized (store) {
            store.requestLog.add(service);
            if (service.equals("inAppPaymentConfirmation")) {
                // The stand-in cannot check a receipt with the store, so it is kept and refused.
                store.receipts.add(r.param("productName", "") + " " + r.param("receipt", ""));
                return Reply.error("invalidReceipt");
            }
            return Reply.error("unknownService");
        }
    }

    // ---------------------------------------------------------------- devices and accounts

    /**
     * The device of the request's serial number; a device met for the first time is registered in
     * visit mode, for the visit the app sends (begin and end dates, or a number of days) or for
     * DEFAULT_VISIT_DAYS. Null when the request has no serial number.
     */
    private Device device(Request r) {
        String serial = r.param("serialNumber");
        if (isBlankSerial(serial)) return null;
        Device device = store.devices.get(serial);
        if (device == null) {
            device = store.newDevice(serial);
            if (Dates.isDay(r.param(ACCOUNT_BEGIN)) && Dates.isDay(r.param(ACCOUNT_END))) {
                device.beginSubscription = r.param(ACCOUNT_BEGIN);
                device.endSubscription = r.param(ACCOUNT_END);
            } else {
                device.beginSubscription = Dates.today();
                device.endSubscription = Dates.inDays(r.intParam("nbDaysInVisitMode", DEFAULT_VISIT_DAYS));
            }
        }
        return device;
    }

    private static final String ACCOUNT_BEGIN = "beginSubscription";
    private static final String ACCOUNT_END = "endSubscription";

    private static boolean isBlankSerial(String serial) {
        return serial == null || serial.isEmpty() || serial.equals("null") || serial.equals("undefined");
    }

    /** Owner of the persons of a device: its account once attached, the device itself before. */
    private static String owner(Device device) {
        return device.userId != 0 ? "user:" + device.userId : "device:" + device.serial;
    }

    /** The account data the app stores with ConnectionConstants.setAccountData. */
    private Map<String, Object> accountData(Device device) {
        Map<String, Object> answer = Json.object();
        answer.put("mode", device.mode);
        answer.put(ACCOUNT_BEGIN, device.beginSubscription);
        answer.put(ACCOUNT_END, device.endSubscription);
        answer.put("random", device.random);
        Account account = store.accounts.get(device.userId);
        if (account != null) putAccount(answer, account);
        return answer;
    }

    private static void putAccount(Map<String, Object> answer, Account account) {
        answer.put("userId", account.userId);
        putIfSet(answer, "email", account.email);
        putIfSet(answer, "pseudo", account.pseudo);
        putIfSet(answer, "name", account.name);
        putIfSet(answer, "firstname", account.firstname);
        putIfSet(answer, "contactName", account.contactName);
        putIfSet(answer, "institutionName", account.institutionName);
        putIfSet(answer, "type", account.institutionType);
        putIfSet(answer, "city", account.city);
        putIfSet(answer, "address", account.address);
        putIfSet(answer, "zip", account.zip);
        putIfSet(answer, "phoneNumber", account.phone);
        answer.put("receiveNewsLetter", account.newsLetter);
        answer.put("receiveStatsLetter", account.statsLetter);
        answer.put("receiveEndSubscriptionLetter", account.endSubscriptionLetter);
    }

    private static void putIfSet(Map<String, Object> answer, String key, String value) {
        if (value != null && !value.isEmpty()) answer.put(key, value);
    }

    private Reply checkOrSetDevice(Request r) {
        Map<String, Object> generated = Json.object();
        String serial = r.param("serialNumber");
        if (isBlankSerial(serial)) {
            serial = store.newSerial();
            generated.put("serialNumberGenerated", serial);
            r.params.put("serialNumber", serial);
        }
        Device device = device(r);
        device.model = r.param("model");
        device.brand = r.param("brand");
        device.appVersion = r.param("appVersion");
        device.versionCode = r.param("versionCode");
        device.osVersion = r.param("osVersion");
        device.deviceFormat = r.param("deviceFormat");

        Map<String, Object> answer = Json.object();
        // A device that says it holds a subscription while the server has none for it is refused
        // and sent back its visit.
        if (r.param("mode", "").equals("subscription") && !device.mode.equals("subscription")) {
            answer.put("error", "invalidDevice");
        }
        answer.putAll(generated);
        answer.putAll(accountData(device));
        return Reply.json(answer);
    }

    private Reply synchroEnd(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error(r.has("code") ? "invalidCode" : "unknownDevice");
        Map<String, Object> answer = accountData(device);
        if (r.param("type", "").equals("resources")) {
            device.lastResourcesSynchro = System.currentTimeMillis();
            answer.put("synchroResDate", Dates.now());
        } else {
            device.lastDataSynchro = System.currentTimeMillis();
            answer.put("synchroDate", Dates.now());
        }
        return Reply.json(answer);
    }

    private Reply activateSubscription(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Map<String, Object> answer = accountData(device);
        // No subscription is ever activated here.
        answer.put("subscriptionState", "KO");
        return Reply.json(answer);
    }

    private Reply addNotificationDevice(Request r) {
        Device device = device(r);
        if (device == null || !r.has("notificationToken")) return Reply.error("unknownDevice");
        device.notificationToken = r.param("notificationToken");
        return Reply.json(Json.object("status", "OK"));
    }

    private Account accountByLogin(String login) {
        for (Account account : store.accounts.values()) {
            if (login.equalsIgnoreCase(account.email) || login.equalsIgnoreCase(account.pseudo)) return account;
        }
        return null;
    }

    private Reply createAccount(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        String email = r.param("email", "").trim();
        String pseudo = r.param("pseudo", "").trim();
        String institutionName = r.param("institutionName", "").trim();
        if (r.has("code")) return Reply.error("invalidCode");
        if (email.isEmpty() || !r.has("password")) return Reply.error("missingField");
        for (Account other : store.accounts.values()) {
            if (email.equalsIgnoreCase(other.email)) return Reply.error("duplicateUserEmail");
            if (!pseudo.isEmpty() && pseudo.equalsIgnoreCase(other.pseudo)) return Reply.error("duplicateUserPseudo");
            if (!institutionName.isEmpty() && institutionName.equalsIgnoreCase(other.institutionName)) {
                return Reply.error("duplicateInstitutionName");
            }
        }
        Account account = store.newAccount();
        account.email = email;
        account.pseudo = pseudo;
        account.password = r.param("password");
        account.name = r.param("name");
        account.firstname = r.param("firstname");
        account.contactName = r.param("contactName");
        account.institutionName = institutionName;
        account.institutionType = r.param("institutionType");
        account.city = r.param("city");
        account.address = r.param("address");
        account.zip = r.param("zipCode");
        account.phone = r.param("phone");
        account.mainLang = r.param("mainLang");
        account.newsLetter = "Y".equals(r.param("newsLetter"));
        account.statsLetter = "Y".equals(r.param("statsLetter"));
        account.endSubscriptionLetter = "Y".equals(r.param("endSubscriptionLetter"));
        attach(device, account);
        return Reply.json(accountData(device));
    }

    /** The device now belongs to the account: the persons it had come with it. */
    private void attach(Device device, Account account) {
        String before = owner(device);
        device.userId = account.userId;
        String after = owner(device);
        for (Person person : store.persons.values()) {
            if (person.owner.equals(before)) person.owner = after;
        }
    }

    private Reply login(Request r, String login, boolean attachDevice) {
        Account account = accountByLogin(login.trim());
        if (account == null) return Reply.error("UNKNOWN_LOGIN");
        if (!account.password.equals(r.param("password", ""))) return Reply.error("WRONG_PASSWORD");
        Device device = attachDevice ? device(r) : null;
        if (device == null) {
            Map<String, Object> answer = Json.object();
            putAccount(answer, account);
            return Reply.json(answer);
        }
        attach(device, account);
        return Reply.json(accountData(device));
    }

    private Reply loginAppUser(Request r) {
        Reply reply = login(r, r.param("pseudo", ""), false);
        Account account = accountByLogin(r.param("pseudo", "").trim());
        if (account != null && account.password.equals(r.param("password", "")) && r.has("notificationToken")) {
            account.notificationToken = r.param("notificationToken");
        }
        return reply;
    }

    private Reply retrieveCode(Request r) {
        String email = r.param("email", "").trim();
        Account account = accountByLogin(email);
        if (account == null || !email.equalsIgnoreCase(account.email)) return Reply.error("unknownEmail");
        store.codeRequests.add(account.email);
        return Reply.json(Json.object("status", "OK"));
    }

    private Reply askForPayment(Request r) {
        String email = r.param("email", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Reply.error("invalidEmail");
        // The payment instructions would go to this address; the request is only recorded.
        store.paymentRequests.add(email);
        return Reply.json(Json.object("status", "OK", "email", email));
    }

    private Reply attachToInstitution(Request r) {
        String name = r.param("name", "").trim();
        String city = r.param("city", "").trim();
        for (Account account : store.accounts.values()) {
            if (name.equalsIgnoreCase(account.institutionName)
                    && (city.isEmpty() || account.city == null || city.equalsIgnoreCase(account.city))) {
                store.institutionRequests.add(r.param("email", "") + " -> " + account.institutionName);
                return Reply.json(Json.object("status", "OK"));
            }
        }
        return Reply.error("unknownInstitution");
    }

    // ---------------------------------------------------------------- persons

    private List<Person> personsOf(Device device, boolean activeOnly) {
        String owner = owner(device);
        List<Person> list = new ArrayList<>();
        for (Person person : store.persons.values()) {
            if (person.owner.equals(owner) && (person.active || !activeOnly)) list.add(person);
        }
        return list;
    }

    /** The active person of this server id if it belongs to the device's owner, else null. */
    private Person personOf(Device device, int serverId) {
        Person person = store.persons.get(serverId);
        if (person == null || !person.active || !person.owner.equals(owner(device))) return null;
        return person;
    }

    private Person sameNames(Device device, String name, String firstname, Person except) {
        for (Person person : personsOf(device, true)) {
            if (person != except && name.equalsIgnoreCase(person.name)
                    && firstname.equalsIgnoreCase(person.firstname == null ? "" : person.firstname)) {
                return person;
            }
        }
        return null;
    }

    private static Map<String, Object> personJson(Person person) {
        Map<String, Object> json = Json.object("serverId", String.valueOf(person.serverId), "name", person.name);
        putIfSet(json, "firstname", person.firstname);
        if (person.birthdate != null) json.put("birthdate", person.birthdate + " 00:00");
        putIfSet(json, "sex", person.sex);
        putIfSet(json, "iconResourceName", person.iconResourceName);
        return json;
    }

    private Reply addPerson(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        if (r.has("conflictId")) {
            // A conflict is solved as a merge: the device takes the person already on the server.
            Conflict conflict = store.conflicts.remove(r.intParam("conflictId", 0));
            if (conflict == null) return Reply.error("unknownConflict");
            Map<String, Object> person = personJson(conflict.kept);
            person.put("solved", "Merge");
            return Reply.json(Json.object("person", person));
        }
        if (!r.has("name")) return Reply.error("missingField");
        String name = r.param("name").trim();
        String firstname = r.param("firstname", "").trim();
        Person same = sameNames(device, name, firstname, null);
        if (same != null) {
            if ("true".equals(r.param("existLocal"))) {
                // A person kept on the device and one on the server under the same names.
                return Reply.json(Json.object("conflictId", String.valueOf(store.newConflict(same).id)));
            }
            return Reply.json(Json.object("serverId", String.valueOf(same.serverId)));
        }
        Person person = store.newPerson();
        person.owner = owner(device);
        person.name = name;
        person.firstname = firstname;
        setPersonFields(person, r);
        return Reply.json(Json.object("serverId", String.valueOf(person.serverId)));
    }

    private static void setPersonFields(Person person, Request r) {
        person.sex = r.param("sex", person.sex == null ? "M" : person.sex);
        if (r.has("iconResourceName")) person.iconResourceName = r.param("iconResourceName");
        if (Dates.isDay(r.param("birthdate"))) person.birthdate = r.param("birthdate");
    }

    private Reply synchroPersons(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        List<Object> list = new ArrayList<>();
        for (Person person : personsOf(device, false)) {
            Map<String, Object> json = personJson(person);
            json.put("active", person.active ? "A" : "I");
            list.add(json);
        }
        return Reply.json(list);
    }

    private Reply updatePerson(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Person person = personOf(device, r.intParam("id", 0));
        if (person == null) return Reply.error("unknownPerson");
        if ("I".equals(r.param("active"))) {
            person.active = false;
        } else {
            String name = r.param("name", person.name).trim();
            String firstname = r.param("firstname", "").trim();
            if (sameNames(device, name, firstname, person) != null) return Reply.error("duplicatePerson");
            person.name = name;
            person.firstname = firstname;
            setPersonFields(person, r);
        }
        return Reply.json(Json.object("serverId", String.valueOf(person.serverId)));
    }

    // ---------------------------------------------------------------- results and trophies

    private Reply createResult(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Person person = personOf(device, r.intParam("serverId", 0));
        if (person == null) return Reply.error("unknownPerson");
        if (!r.has("game")) return Reply.error("missingField");
        Result result = store.results.get(r.intParam("resultServerId", 0));
        if (result == null || result.personId != person.serverId) result = store.newResult();
        result.personId = person.serverId;
        result.game = r.param("game");
        result.fields.clear();
        for (String field : RESULT_FIELDS) {
            if (r.has(field)) result.fields.put(field, r.param(field));
        }
        result.fromSerial = device.serial;
        result.changedAt = System.currentTimeMillis();

        OnlineGame game = store.games.get(r.intParam("onlineGameId", 0));
        if (game != null) {
            Side side = sideOf(game, person.serverId, device.userId);
            if (side != null) {
                side.personId = person.serverId;
                side.played = true;
                side.playedAt = System.currentTimeMillis();
                side.score = r.intParam("points", r.intParam("score1", 0));
                side.duration = r.intParam("duration", 0);
                side.interrupted = r.intParam("interrupted", 0);
            }
        }
        return Reply.json(Json.object("resultId", result.serverId));
    }

    /**
     * The results of the device's persons: all of them when the device asks to download them
     * (forceDownloadResults), else those another device sent since this one last synchronised.
     */
    private Reply synchroResults(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        boolean all = "true".equals(r.param("forceDownloadResults"));
        Set<Integer> mine = new HashSet<>();
        for (Person person : personsOf(device, true)) mine.add(person.serverId);
        List<Object> list = new ArrayList<>();
        for (Result result : store.results.values()) {
            if (!mine.contains(result.personId)) continue;
            if (!all && (result.fromSerial.equals(device.serial) || result.changedAt <= device.lastDataSynchro)) continue;
            Map<String, Object> json = Json.object("serverId", result.serverId, "game", result.game,
                    "personId", result.personId);
            for (String field : RESULT_FIELDS) {
                String value = result.fields.get(field);
                if (value != null) json.put(field, TEXT_RESULT_FIELDS.contains(field) ? value : number(value));
            }
            if (!json.containsKey("level")) json.put("level", -1);
            list.add(json);
        }
        return Reply.json(list);
    }

    private static Object number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return value;
            }
        }
    }

    /**
     * Champions of the month, game by game, counted on the finished online games of this month (3
     * points a win, 1 a draw): the best is SUPER_CHAMPION, the next two CHAMPION. Only the device's
     * persons' trophies are sent.
     */
    private Reply championTrophies(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Set<Integer> mine = new HashSet<>();
        for (Person person : personsOf(device, true)) mine.add(person.serverId);
        String month = Dates.thisMonth();
        List<Object> trophies = new ArrayList<>();
        for (String game : new java.util.TreeSet<>(CHAMPION_GAMES)) {
            Map<Integer, Integer> points = new LinkedHashMap<>();
            for (OnlineGame online : store.games.values()) {
                if (online.game.equals(game) && online.finished() && online.date.startsWith(month)) {
                    addPoints(points, online.creator, online.opponent);
                    addPoints(points, online.opponent, online.creator);
                }
            }
            List<Map.Entry<Integer, Integer>> ranking = new ArrayList<>(points.entrySet());
            ranking.removeIf(e -> e.getValue() == 0);
            ranking.sort(Map.Entry.<Integer, Integer>comparingByValue().reversed());
            for (int i = 0; i < ranking.size() && i < 3; i++) {
                int personId = ranking.get(i).getKey();
                if (mine.contains(personId)) {
                    trophies.add(Json.object("wonTrophy", i == 0 ? "SUPER_CHAMPION" : "CHAMPION",
                            "personId", personId, "game", game));
                }
            }
        }
        return Reply.json(Json.object("trophies", trophies));
    }

    private static void addPoints(Map<Integer, Integer> points, Side side, Side other) {
        int won = side.score > other.score ? 3 : side.score == other.score ? 1 : 0;
        points.merge(side.personId, won, Integer::sum);
    }

    // ---------------------------------------------------------------- resources

    /** The resources archive, built now from the data folder. */
    private Reply resources(Request r) throws IOException {
        Device device = device(r);
        if (device == null && !r.has("code")) return Reply.error("unknownDevice");
        if (device != null) device.resourcesDownloads++;
        return Reply.bytes("application/zip", ResourcesZip.build(resourcesDir));
    }

    // ---------------------------------------------------------------- family messages

    private Reply synchroMessages(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Set<Integer> mine = new HashSet<>();
        for (Person person : personsOf(device, true)) mine.add(person.serverId);

        List<Object> messages = new ArrayList<>();
        for (Message message : store.messages.values()) {
            if (!message.toPerson || !mine.contains(message.personId)) continue;
            messages.add(Json.object("serverId", String.valueOf(message.serverId),
                    "userId", String.valueOf(message.userId),
                    "objectMessage", message.objectMessage,
                    "textMessage", message.textMessage,
                    "personId", String.valueOf(message.personId),
                    "checked", message.checked ? "T" : "F",
                    "trash", message.trash ? "T" : "F",
                    "urlImageServer", message.picture != null ? message.picturePath : "",
                    "date", message.date));
        }
        List<Object> users = new ArrayList<>();
        List<Object> links = new ArrayList<>();
        Set<Integer> usersSeen = new HashSet<>();
        for (Link link : store.links.values()) {
            if (!mine.contains(link.personId)) continue;
            links.add(Json.object("serverId", String.valueOf(link.serverId), "userId", String.valueOf(link.userId),
                    "personId", String.valueOf(link.personId), "aliasPerson", link.aliasPerson));
            if (usersSeen.add(link.userId)) {
                FamilyUser user = store.users.get(link.userId);
                users.add(Json.object("serverId", String.valueOf(user.serverId), "name", user.name,
                        "firstname", user.firstname, "role", user.role));
            }
        }
        return Reply.json(Json.object("messages", messages, "users", users, "links", links));
    }

    /** A message written on the device (multipart POST), with its picture if any. */
    private Reply sendMessage(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Person person = personOf(device, r.intParam("senderPersonId", 0));
        if (person == null) return Reply.error("unknownPerson");
        FamilyUser user = store.users.get(r.intParam("receiverUserId", 0));
        if (user == null) return Reply.error("unknownUser");
        Message message = store.newMessage();
        message.personId = person.serverId;
        message.userId = user.serverId;
        message.toPerson = "T".equals(r.param("fromUser2Person"));
        message.objectMessage = r.param("objectMessage", "");
        message.textMessage = r.param("message", "");
        message.date = r.param("date", Dates.now());
        message.checked = "T".equals(r.param("checked"));
        Request.Upload file = r.files.get("file");
        if (file != null && file.data.length > 0) {
            message.picture = file.data;
            message.picturePath = r.param("directory", "family/content/img") + "/" + message.serverId
                    + Store.extension(file.fileName, ".png");
        }
        return Reply.json(Json.object("serverId", String.valueOf(message.serverId)));
    }

    /** A message to one of the device's persons, now read. */
    private Reply updateMessageState(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Message message = store.messages.get(r.intParam("messageId", 0));
        if (message == null || personOf(device, message.personId) == null) return Reply.error("unknownMessage");
        if (!"checked".equals(r.param("type"))) return Reply.error("unknownType");
        message.checked = true;
        return Reply.json(Json.object("messageId", String.valueOf(message.serverId)));
    }

    private Reply downloadImage(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        Message message = store.messages.get(r.intParam("messageId", 0));
        if (message == null || personOf(device, message.personId) == null) return Reply.error("unknownMessage");
        if (message.picture == null) return Reply.error("noImage");
        String extension = Store.extension(message.picturePath, ".jpg");
        String type = extension.equals(".png") ? "image/png" : extension.equals(".gif") ? "image/gif" : "image/jpeg";
        return Reply.bytes(type, message.picture);
    }

    // ---------------------------------------------------------------- online games

    /** The side of the game this person (or, for a challenge sent to an account, this user) plays. */
    private static Side sideOf(OnlineGame game, int personId, int userId) {
        if (game.creator.personId == personId) return game.creator;
        Side opponent = game.opponent;
        if (opponent != null && (opponent.personId == personId
                || (opponent.personId == 0 && userId != 0 && opponent.userId == userId))) {
            return opponent;
        }
        return null;
    }

    private static Side otherSide(OnlineGame game, Side side) {
        return side == game.creator ? game.opponent : game.creator;
    }

    /** A player as OnlineModeActivity and MultiplayerDialogActivity read it. */
    private Map<String, Object> player(Side side, int myUserId) {
        Account account = store.accounts.get(side.userId);
        Person person = store.persons.get(side.personId);
        Map<String, Object> json = Json.object("id", side.userId, "personId", side.personId,
                "internGame", side.userId == myUserId);
        json.put("pseudo", pseudo(account));
        if (person != null) {
            putIfSet(json, "firstname", person.firstname);
            putIfSet(json, "name", person.name);
        }
        return json;
    }

    private static String pseudo(Account account) {
        if (account == null) return "";
        if (account.pseudo != null && !account.pseudo.isEmpty()) return account.pseudo;
        return account.institutionName != null ? account.institutionName : "";
    }

    private Reply searchOnlinePlayer(Request r) {
        String query = r.param("mailOrPseudo", "").trim().toLowerCase();
        int me = r.intParam("userId", 0);
        List<Object> players = new ArrayList<>();
        if (!query.isEmpty()) {
            for (Account account : store.accounts.values()) {
                if (account.userId == me) continue;
                boolean byMail = query.equalsIgnoreCase(account.email);
                boolean byPseudo = !pseudo(account).isEmpty() && pseudo(account).toLowerCase().contains(query);
                if (byMail || byPseudo) players.add(player(new Side(account.userId, 0), me));
            }
        }
        if (players.isEmpty()) return Reply.error("invalidMailOrPseudo");
        return Reply.json(Json.object("players", players));
    }

    /** The last opponents of a person, most recent first. */
    private Reply recentOpponents(Request r) {
        int personId = r.intParam("personId", 0);
        int me = r.intParam("userId", 0);
        int limit = r.intParam("limit", 0);
        boolean activeOnly = "true".equals(r.param("activeOpponents"));
        long monthAgo = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        List<OnlineGame> mine = gamesOf(personId, me);
        mine.sort(Comparator.comparingLong((OnlineGame g) -> g.createdAt).reversed());
        List<Object> opponents = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (OnlineGame game : mine) {
            Side other = otherSide(game, sideOf(game, personId, me));
            if (other == null || other.userId == 0) continue;
            if (activeOnly && (!other.played || other.playedAt < monthAgo)) continue;
            if (!seen.add(other.userId + "/" + other.personId)) continue;
            opponents.add(player(other, me));
            if (limit > 0 && opponents.size() >= limit) break;
        }
        return Reply.json(Json.object("opponents", opponents));
    }

    private List<OnlineGame> gamesOf(int personId, int userId) {
        List<OnlineGame> list = new ArrayList<>();
        for (OnlineGame game : store.games.values()) {
            if (sideOf(game, personId, userId) != null) list.add(game);
        }
        return list;
    }

    /** The other institutions of the account's community; the stand-in makes no community. */
    private Reply institutionsInCommunity(Request r) {
        Device device = device(r);
        if (device == null) return Reply.error("unknownDevice");
        return Reply.json(Json.object("institutions", new ArrayList<>()));
    }

    /** An online game as the player of side `me` sees it (OnlineGameResult). */
    private Map<String, Object> gameResult(OnlineGame game, Side me) {
        Side other = otherSide(game, me);
        Map<String, Object> json = Json.object("gameId", game.id, "game", game.game);
        Object level = game.level == null ? null : number(game.level);
        json.put("level", level instanceof Number ? ((Number) level).intValue() : 0);
        json.put("gameMode", game.gameMode == null ? "" : game.gameMode);
        json.put("date", game.date);
        json.put("dateFR", Dates.french(game.date));
        json.put("score", me.score);
        json.put("gameDuration", me.duration);
        json.put("interrupted", me.interrupted);
        if (other != null) {
            Account account = store.accounts.get(other.userId);
            Person person = store.persons.get(other.personId);
            json.put("scoreOpponent", other.score);
            json.put("gameDurationOpponent", other.duration);
            json.put("interruptedOpponent", other.interrupted);
            json.put("pseudoOpponent", pseudo(account));
            json.put("firstnameOpponent", person != null && person.firstname != null ? person.firstname : "");
            json.put("nameOpponent", person != null ? person.name : "");
            json.put("institutionIdOpponent", other.userId);
            json.put("internGame", other.userId == me.userId);
        } else {
            json.put("pseudoOpponent", "");
            json.put("internGame", false);
        }
        return json;
    }

    private Reply playedGames(Request r) {
        int personId = r.intParam("personId", 0);
        int me = r.intParam("userId", 0);
        List<Object> games = new ArrayList<>();
        for (OnlineGame game : gamesOf(personId, me)) {
            if (game.finished()) games.add(gameResult(game, sideOf(game, personId, me)));
        }
        return Reply.json(Json.object("games", games));
    }

    /**
     * games: challenges the opponent has played and this person has not; gamesByMe: games this
     * person has played and the opponent not yet (or still without an opponent).
     */
    private Reply waitingGames(Request r) {
        int personId = r.intParam("personId", 0);
        int me = r.intParam("userId", 0);
        List<Object> received = new ArrayList<>();
        List<Object> byMe = new ArrayList<>();
        for (OnlineGame game : gamesOf(personId, me)) {
            Side mine = sideOf(game, personId, me);
            Side other = otherSide(game, mine);
            if (!mine.played && other != null && other.played) received.add(gameResult(game, mine));
            if (mine.played && (other == null || !other.played)) byMe.add(gameResult(game, mine));
        }
        return Reply.json(Json.object("games", received, "gamesByMe", byMe));
    }

    /** Score of a person on all finished online games (3 a win, 1 a draw) and rank among all. */
    private Reply userScore(Request r) {
        int personId = r.intParam("personId", 0);
        Map<Integer, Integer> points = new LinkedHashMap<>();
        for (OnlineGame game : store.games.values()) {
            if (game.finished()) {
                addPoints(points, game.creator, game.opponent);
                addPoints(points, game.opponent, game.creator);
            }
        }
        int score = points.getOrDefault(personId, 0);
        int rank = 1;
        for (int other : points.values()) {
            if (other > score) rank++;
        }
        return Reply.json(Json.object("score", score, "rank", rank));
    }

    /**
     * Starts a game, or answers one: with onlineGameId the player takes the game's side and its
     * content; with an opponent a challenge is made for that opponent; else the player joins a game
     * of the same kind still waiting for an opponent, or opens one. The first player's content
     * (gameContent, or questions taken from the resources' questions.json) is kept for both.
     */
    private Reply startGame(Request r) throws IOException {
        int personId = r.intParam("personId", 0);
        int me = r.intParam("userId", 0);
        if (personId == 0 || !store.persons.containsKey(personId)) return Reply.error("unknownPerson");
        OnlineGame game;
        if (r.has("onlineGameId")) {
            game = store.games.get(r.intParam("onlineGameId", 0));
            if (game == null) return Reply.error("unknownGame");
            Side side = sideOf(game, personId, me);
            if (side == null) return Reply.error("notYourGame");
            side.personId = personId;
        } else {
            game = null;
            if (!r.has("opponentUserId")) {
                for (OnlineGame open : store.games.values()) {
                    if (open.opponent == null && open.creator.played && open.creator.userId != me
                            && open.game.equals(r.param("game")) && equal(open.level, r.param("level"))
                            && equal(open.gameMode, r.param("gameMode"))) {
                        game = open;
                        game.opponent = new Side(me, personId);
                        break;
                    }
                }
            }
            if (game == null) {
                List<Object> questions = null;
                int limit = r.intParam("limit", 0);
                if (limit > 0) {
                    questions = questions(r.param("game", ""), limit);
                    if (questions.size() < limit) return Reply.error("notEnoughQuestions");
                }
                game = store.newGame();
                game.game = r.param("game", "");
                game.level = r.param("level");
                game.gameMode = r.param("gameMode");
                game.lang = r.param("lang");
                game.langType = r.param("langType");
                game.gameContent = r.param("gameContent");
                game.questions = questions;
                game.date = Dates.now();
                game.createdAt = System.currentTimeMillis();
                game.creator = new Side(me, personId);
                if (r.has("opponentUserId")) {
                    game.opponent = new Side(r.intParam("opponentUserId", 0), r.intParam("opponentPersonId", 0));
                }
            }
        }
        Side mine = sideOf(game, personId, me);
        Side other = otherSide(game, mine);
        Map<String, Object> about = Json.object("id", game.id, "game", game.game, "date", game.date);
        if (game.level != null) about.put("level", number(game.level));
        if (game.gameMode != null) about.put("gameMode", game.gameMode);
        // Named only when the turn is the opponent's (this player has already played).
        if (mine.played && other != null && !other.played) {
            Person person = store.persons.get(other.personId);
            if (person != null && person.firstname != null) about.put("firstnameOpponent", person.firstname);
        }
        Map<String, Object> answer = Json.object("game", about);
        if (game.gameContent != null) answer.put("gameContent", game.gameContent);
        if (game.questions != null) answer.put("questions", game.questions);
        return Reply.json(answer);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** limit questions of the game, in a random order, from the resources' questions.json. */
    @SuppressWarnings("unchecked")
    private List<Object> questions(String game, int limit) throws IOException {
        File file = new File(resourcesDir, "questions.json");
        List<Object> all = new ArrayList<>();
        if (file.isFile()) {
            Object json = Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            Object list = ((Map<String, Object>) json).get(game);
            if (list instanceof List) all.addAll((List<Object>) list);
        }
        Collections.shuffle(all);
        return new ArrayList<>(all.subList(0, Math.min(limit, all.size())));
    }
}
