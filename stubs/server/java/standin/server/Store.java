package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): what it holds in memory. Devices, accounts,
 * persons, results, family users, links and messages, and online games, each kept under the id
 * the server gave it. The family side (users of the family web site writing to persons) has no
 * service in the app, so a test or a manual run plays it through addFamilyUser, linkUser and
 * sendMessageToPerson.
 * <p>
 * Every service reads and changes this state under the Store's lock.
 */
public final class Store {

    /** A device, known by its serial number (or Android id). It is always in visit mode. */
    public static final class Device {
        public final String serial;
        public String mode = "visit";
        public String beginSubscription;
        public String endSubscription;
        public String random;
        /** The account the device is attached to, 0 when none. */
        public int userId;
        public String notificationToken;
        public String model, brand, appVersion, versionCode, osVersion, deviceFormat;
        /** Server time (ms) of the last end of data / resources synchronisation. */
        public long lastDataSynchro, lastResourcesSynchro;
        public int resourcesDownloads;

        Device(String serial) {
            this.serial = serial;
        }
    }

    /** An account (individual, professional or institution), created by createAccount. */
    public static final class Account {
        public final int userId;
        public String email, pseudo, password, name, firstname, contactName;
        public String institutionName, institutionType, city, address, zip, phone, mainLang;
        public boolean newsLetter, statsLetter, endSubscriptionLetter;
        public String notificationToken;

        Account(int userId) {
            this.userId = userId;
        }
    }

    /** A person (player profile). owner is "user:<userId>" or "device:<serial>". */
    public static final class Person {
        public final int serverId;
        public String owner;
        public String name, firstname, sex, iconResourceName;
        /** yyyy-MM-dd, or null. */
        public String birthdate;
        public boolean active = true;

        Person(int serverId) {
            this.serverId = serverId;
        }
    }

    /** A person sent twice under the same names: solved as a merge with the person kept. */
    public static final class Conflict {
        public final int id;
        public final Person kept;

        Conflict(int id, Person kept) {
            this.id = id;
            this.kept = kept;
        }
    }

    /** A game result, with the fields the app sent (score1..6, points, duration, ...). */
    public static final class Result {
        public final int serverId;
        public int personId;
        public String game;
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Serial of the device that sent it last, and server time (ms) of that. */
        public String fromSerial;
        public long changedAt;

        Result(int serverId) {
            this.serverId = serverId;
        }
    }

    /** A user of the family web site (a relative), who writes to linked persons. */
    public static final class FamilyUser {
        public final int serverId;
        public String name, firstname, role;

        FamilyUser(int serverId) {
            this.serverId = serverId;
        }
    }

    /** A link between a family user and a person, with the name the user gives the person. */
    public static final class Link {
        public final int serverId;
        public int userId, personId;
        public String aliasPerson;

        Link(int serverId) {
            this.serverId = serverId;
        }
    }

    /** A family message, from a user to a person (toPerson) or from a person to a user. */
    public static final class Message {
        public final int serverId;
        public int userId, personId;
        public boolean toPerson;
        public String objectMessage, textMessage;
        /** yyyy-MM-dd HH:mm */
        public String date;
        public boolean checked, trash;
        public byte[] picture;
        /** Where the picture is kept on the server ("family/content/img/<id>.png"), or null. */
        public String picturePath;

        Message(int serverId) {
            this.serverId = serverId;
        }
    }

    /** One player's side of an online game. */
    public static final class Side {
        public int userId, personId;
        public boolean played;
        public int score, duration, interrupted;
        public long playedAt;

        Side(int userId, int personId) {
            this.userId = userId;
            this.personId = personId;
        }
    }

    /** An online game (challenge): its content is fixed by the first player for both. */
    public static final class OnlineGame {
        public final int id;
        public String game, level, gameMode, lang, langType;
        public String gameContent;
        public List<Object> questions;
        /** yyyy-MM-dd HH:mm */
        public String date;
        public long createdAt;
        public Side creator;
        /** null while a random game waits for an opponent. */
        public Side opponent;

        OnlineGame(int id) {
            this.id = id;
        }

        public boolean finished() {
            return opponent != null && creator.played && opponent.played;
        }
    }

    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final Map<Integer, Person> persons = new LinkedHashMap<>();
    public final Map<Integer, Conflict> conflicts = new LinkedHashMap<>();
    public final Map<Integer, Result> results = new LinkedHashMap<>();
    public final Map<Integer, FamilyUser> users = new LinkedHashMap<>();
    public final Map<Integer, Link> links = new LinkedHashMap<>();
    public final Map<Integer, Message> messages = new LinkedHashMap<>();
    public final Map<Integer, OnlineGame> games = new LinkedHashMap<>();
    /** E-mail addresses that asked for payment by e-mail (askForPayment). */
    public final List<String> paymentRequests = new ArrayList<>();
    /** E-mail addresses that asked for their code (retrieveCode). */
    public final List<String> codeRequests = new ArrayList<>();
    /** Requests to join an institution: "email -> institution". */
    public final List<String> institutionRequests = new ArrayList<>();
    /** Store receipts sent by the shop's inAppPaymentConfirmation (all refused). */
    public final List<String> receipts = new ArrayList<>();
    /** Each request served, as "service" (or "fetchText"), in order. */
    public final List<String> requestLog = new ArrayList<>();

    // Each kind of record has its own range of ids, so that ids of different kinds never meet.
    private int nextAccount = 11, nextUser = 201, nextLink = 301, nextPerson = 101, nextMessage = 501,
            nextGame = 701, nextConflict = 901, nextResult = 1001, nextSerial = 1;

    synchronized Device newDevice(String serial) {
        Device device = new Device(serial);
        device.random = Long.toString(Math.abs(serial.hashCode()) * 1000L + devices.size() + 1);
        devices.put(serial, device);
        return device;
    }

    synchronized String newSerial() {
        return String.format("SA%06d", nextSerial++);
    }

    synchronized Account newAccount() {
        Account account = new Account(nextAccount++);
        accounts.put(account.userId, account);
        return account;
    }

    synchronized Person newPerson() {
        Person person = new Person(nextPerson++);
        persons.put(person.serverId, person);
        return person;
    }

    synchronized Conflict newConflict(Person kept) {
        Conflict conflict = new Conflict(nextConflict++, kept);
        conflicts.put(conflict.id, conflict);
        return conflict;
    }

    synchronized Result newResult() {
        Result result = new Result(nextResult++);
        results.put(result.serverId, result);
        return result;
    }

    synchronized Message newMessage() {
        Message message = new Message(nextMessage++);
        messages.put(message.serverId, message);
        return message;
    }

    synchronized OnlineGame newGame() {
        OnlineGame game = new OnlineGame(nextGame++);
        games.put(game.id, game);
        return game;
    }

    // ---- what is done elsewhere (another device, the web sites) ----

    /** An account made elsewhere (on another device or the web site); returns its user id. */
    public synchronized int addAccount(String email, String pseudo, String password) {
        Account account = newAccount();
        account.email = email;
        account.pseudo = pseudo;
        account.password = password;
        account.institutionType = "HOME";
        return account.userId;
    }

    // ---- the family web site's side ----

    /** A relative signs up on the family web site; returns the user's server id. */
    public synchronized int addFamilyUser(String name, String firstname, String role) {
        FamilyUser user = new FamilyUser(nextUser++);
        user.name = name;
        user.firstname = firstname;
        user.role = role;
        users.put(user.serverId, user);
        return user.serverId;
    }

    /** The user links to a person (by the person's server id); returns the link's server id. */
    public synchronized int linkUser(int userId, int personServerId, String aliasPerson) {
        if (!users.containsKey(userId) || !persons.containsKey(personServerId)) {
            throw new IllegalArgumentException("unknown user " + userId + " or person " + personServerId);
        }
        Link link = new Link(nextLink++);
        link.userId = userId;
        link.personId = personServerId;
        link.aliasPerson = aliasPerson;
        links.put(link.serverId, link);
        return link.serverId;
    }

    /**
     * The user writes to a linked person, with a picture or not (picture null); returns the
     * message's server id.
     */
    public synchronized int sendMessageToPerson(int userId, int personServerId, String objectMessage, String textMessage,
                                                byte[] picture, String pictureName) {
        if (!isLinked(userId, personServerId)) {
            throw new IllegalArgumentException("user " + userId + " is not linked to person " + personServerId);
        }
        Message message = newMessage();
        message.toPerson = true;
        message.userId = userId;
        message.personId = personServerId;
        message.objectMessage = objectMessage;
        message.textMessage = textMessage;
        message.date = Dates.now();
        if (picture != null) {
            message.picture = picture;
            message.picturePath = "family/content/img/" + message.serverId + extension(pictureName, ".jpg");
        }
        return message.serverId;
    }

    synchronized boolean isLinked(int userId, int personServerId) {
        for (Link link : links.values()) {
            if (link.userId == userId && link.personId == personServerId) return true;
        }
        return false;
    }

    static String extension(String fileName, String otherwise) {
        if (fileName != null && fileName.lastIndexOf('.') > 0) {
            return fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
        }
        return otherwise;
    }
}
