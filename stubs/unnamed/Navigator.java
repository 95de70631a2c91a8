/*
 * Stand-in for the outside online leaderboard client and its server. The real client talked to an
 * operator's leaderboard server that cannot be had; this class does the server's work itself and
 * keeps the players and their scores on the phone, in the MIDP record store "online".
 *
 * Every request answers later, on its own short-lived thread (after a small sleep, as a network
 * call would), through the GameListener it was given. Requests are answered in the order they were
 * made. cancel() makes every request made before it deliver nothing.
 *
 * Record store "online", one record (record 1, written by Game.saveRecord):
 *   s32 current player index (-1 = nobody has registered on this phone)
 *   s32 P, then P x { UTF name, UTF code, s32 rating (0 = none) }
 *   s32 B, then B x { UTF board, s32 N, N x { s32 score, UTF player name } }
 *   Entries of a board are kept sorted by score, highest first; an equal score goes after the
 *   older ones. A board keeps at most MAX_ENTRIES entries.
 *
 * Callback conventions (the first argument of every callback is the id of the request answered;
 * Game itself passes -1 there when it gives up on a request, Game.cancelWaiting):
 *   requestLogin       setText(id, name)                 player known        -> screen 37
 *                      onSelect(id, -40)                 nobody registered   -> screen 38
 *                      onSelect(id, -1)                  store unusable      -> screen 42
 *   register           openDialog(id, name, message)     registered / signed in -> screen 43
 *                        (+ setNameText(name) when the stored name differs from the typed one)
 *                      setStatusText(id, reason, 3)      name taken          -> screen 41, then 39
 *                      setStatusText(id, null, -1)       store unusable      -> screen 41, then 3
 *   requestRank        openExit(id, rating)              rating kept         -> screen 45
 *                      openOptions(id)                   refused / failed    -> screen 46
 *   requestScores      onScoreResult(id, boardSize, message)                 -> screen 59
 *                      openHelp(id)                      refused / failed    -> screen 58
 *   submitScore        clearPointer(id, boardSize, message)  (pending score sent; no screen)
 *                      nothing on failure, so the pending score stays for a later try
 *   requestLeaderboard switchTo(id, table, boardLabel, boardSize)  (limit 0 = empty board)
 *                      openResults(id)                   failed              -> screen 47
 *   requestProfile     setNameText(name), showChoices(id, lines)  -> screen 51 (50 with no lines)
 *                      openRecords(id)                   no player / failed  -> screen 52
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Navigator {

    private static final String STORE_NAME = "online";
    /** Entries kept per board. */
    private static final int MAX_ENTRIES = 100;
    /** Rows in one leaderboard page. */
    private static final int PAGE_SIZE = 10;
    /** Simulated network delay in ms. */
    private static final int DELAY = 300;

    /** Value of setStatusText when the name is taken (Game goes back to screen 39). */
    private static final int REFUSED_NAME_TAKEN = 3;
    /** onSelect value for "this phone has no registered player" (Game.onSelect -> screen 38). */
    private static final int NOT_REGISTERED = -40;

    // Request kinds.
    private static final int LOGIN = 0;
    private static final int REGISTER = 1;
    private static final int RATE = 2;
    private static final int SCORE = 3;
    private static final int PENDING_SCORE = 4;
    private static final int LEADERBOARD = 5;
    private static final int PROFILE = 6;

    /** Guards the record store; shared by every Navigator (Game makes a new one after cancel). */
    private static final Object STORE_LOCK = new Object();
    /** Guards lastRequestId and lastThread. */
    private static final Object QUEUE_LOCK = new Object();
    private static int lastRequestId;
    /** Thread of the latest request; the next request waits for it, so answers keep their order. */
    private static Thread lastThread;

    /** Requests made while generation had another value were cancelled. */
    private int generation;

    public Navigator() {
    }

    /** Pending requests (made before this call) deliver nothing. The Navigator stays usable. */
    public synchronized void cancel() {
        generation++;
    }

    private synchronized int currentGeneration() {
        return generation;
    }

    private synchronized boolean isLive(int gen) {
        return gen == generation;
    }

    /** Registers name (or signs in to it again when code matches); a null code asks for a new one. */
    public void register(String name, String code, GameListener l) {
        start(REGISTER, name, code, 0, l);
    }

    /** Answers with the player registered on this phone, or "not registered". */
    public void requestLogin(GameListener l) {
        start(LOGIN, null, null, 0, l);
    }

    /**
     * Keeps the player's rating of the game (Game passes 10 - selected row of screen 44: 10..1,
     * or 5..1 with the short list). The Object argument is not used (Game passes null).
     */
    public void requestRank(int rank, Object o, GameListener l) {
        start(RATE, null, null, rank, l);
    }

    /** Submits a score to board ("" or "ADVANCED"); answers with onScoreResult. */
    public void requestScores(int score, String board, Object o, GameListener l) {
        start(SCORE, board, null, score, l);
    }

    /** Sends the pending score quietly; answers with clearPointer on success only. */
    public void submitScore(int score, String board, GameListener l) {
        start(PENDING_SCORE, board, null, score, l);
    }

    /** Answers with a page of PAGE_SIZE rows of the board, starting at row index from. */
    public void requestLeaderboard(String board, int from, GameListener l) {
        start(LEADERBOARD, board, null, from, l);
    }

    /** Answers with one line per board the player has scores on. */
    public void requestProfile(GameListener l) {
        start(PROFILE, null, null, 0, l);
    }

    private void start(int kind, String text, String code, int number, GameListener l) {
        Request request = new Request(this, currentGeneration(), kind, text, code, number, l);
        Thread thread = new Thread(request);
        synchronized (QUEUE_LOCK) {
            request.id = ++lastRequestId;
            request.previous = lastThread;
            lastThread = thread;
        }
        thread.start();
    }

    /** One request on its own thread. */
    private static final class Request implements Runnable {
        final Navigator owner;
        final int generation;
        final int kind;
        final String text;
        final String code;
        final int number;
        final GameListener listener;
        int id;
        Thread previous;

        Request(Navigator owner, int generation, int kind, String text, String code, int number,
                GameListener listener) {
            this.owner = owner;
            this.generation = generation;
            this.kind = kind;
            this.text = text;
            this.code = code;
            this.number = number;
            this.listener = listener;
        }

        public void run() {
            Thread before = previous;
            previous = null;
            if (before != null) {
                try {
                    before.join();
                } catch (InterruptedException e) {
                }
            }
            try {
                Thread.sleep(DELAY);
            } catch (InterruptedException e) {
            }
            if (!owner.isLive(generation)) {
                return;
            }
            // The answer is queued and handed on outside the locks: Game's callbacks may call back in.
            ResourceLoader replies = new ResourceLoader();
            synchronized (STORE_LOCK) {
                handle(this, replies);
            }
            if (listener != null && owner.isLive(generation)) {
                replies.update(listener);
            }
        }
    }

    // The server side.

    /** Every handler answers after its last write, so a failure has answered nothing yet. */
    private static void handle(Request r, GameListener reply) {
        try {
            switch (r.kind) {
                case LOGIN:
                    login(r.id, reply);
                    break;
                case REGISTER:
                    register(r.id, r.text, r.code, reply);
                    break;
                case RATE:
                    rate(r.id, r.number, reply);
                    break;
                case SCORE:
                case PENDING_SCORE:
                    submit(r.id, r.number, r.text, r.kind == PENDING_SCORE, reply);
                    break;
                case LEADERBOARD:
                    leaderboard(r.id, r.text, r.number, reply);
                    break;
                case PROFILE:
                    profile(r.id, reply);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            failure(r.kind, r.id, reply);
        }
    }

    /** The answer to a request that could not be carried out (store unusable). */
    private static void failure(int kind, int id, GameListener reply) {
        switch (kind) {
            case LOGIN:
                reply.onSelect(id, -1);
                break;
            case REGISTER:
                reply.setStatusText(id, null, -1);
                break;
            case RATE:
                reply.openOptions(id);
                break;
            case SCORE:
                reply.openHelp(id);
                break;
            case LEADERBOARD:
                reply.openResults(id);
                break;
            case PROFILE:
                reply.openRecords(id);
                break;
            default:
                // PENDING_SCORE: no answer, the game keeps the score pending.
                break;
        }
    }

    private static void login(int id, GameListener reply) throws IOException, RecordStoreException {
        Database db = Database.load();
        Player player = db.currentPlayer();
        if (player == null) {
            reply.onSelect(id, NOT_REGISTERED);
        } else {
            reply.setText(id, player.name);
        }
    }

    private static void register(int id, String typedName, String typedCode, GameListener reply)
            throws IOException, RecordStoreException {
        String name = typedName == null ? "" : typedName.trim();
        String code = null;
        if (typedCode != null) {
            code = typedCode.trim();
        }
        Database db = Database.load();
        int index = db.findPlayer(name);
        Player player;
        String message;
        if (index >= 0) {
            player = (Player) db.players.elementAt(index);
            // The name is known: the phone's own player, or the right code, signs in to it again.
            boolean owner = code == null ? index == db.current : code.equals(player.code);
            if (!owner) {
                reply.setStatusText(id, "The name " + player.name + " is taken. Please choose another.", REFUSED_NAME_TAKEN);
                return;
            }
            db.current = index;
            message = "Welcome back, " + player.name + ". Your code is " + player.code + ".";
        } else {
            if (code == null) {
                code = newCode(name);
            }
            player = new Player(name, code, 0);
            db.players.addElement(player);
            db.current = db.players.size() - 1;
            message = player.name + " is registered. Your code is " + player.code
                    + "; keep it to sign in again.";
        }
        db.save();
        reply.openDialog(id, player.name, message);
        if (!player.name.equals(typedName)) {
            // Game takes the typed text as the name (Game.openDialog); put the stored one right.
            reply.setNameText(player.name);
        }
    }

    private static void rate(int id, int rating, GameListener reply) throws IOException, RecordStoreException {
        Database db = Database.load();
        Player player = db.currentPlayer();
        if (player == null) {
            reply.openOptions(id);
            return;
        }
        player.rating = rating;
        db.save();
        reply.openExit(id, rating);
    }

    private static void submit(int id, int score, String board, boolean pending, GameListener reply)
            throws IOException, RecordStoreException {
        Database db = Database.load();
        Player player = db.currentPlayer();
        if (score < 0 || player == null) {
            failure(pending ? PENDING_SCORE : SCORE, id, reply);
            return;
        }
        if (board == null) {
            board = "";
        }
        Vector entries = db.board(board, true);
        int size = entries.size();
        int position = size;
        for (int i = 0; i < size; i++) {
            if (((Entry) entries.elementAt(i)).score < score) {
                position = i;
                break;
            }
        }
        String message;
        if (position < MAX_ENTRIES) {
            entries.insertElementAt(new Entry(score, player.name), position);
            if (entries.size() > MAX_ENTRIES) {
                entries.removeElementAt(entries.size() - 1);
            }
            message = "Score " + score + " is rank " + (position + 1) + " of " + entries.size()
                    + " on the " + boardLabel(board) + " board.";
        } else {
            message = "Score " + score + " is below the best " + MAX_ENTRIES + " on the "
                    + boardLabel(board) + " board.";
        }
        db.save();
        if (pending) {
            reply.clearPointer(id, entries.size(), message);
        } else {
            reply.onScoreResult(id, entries.size(), message);
        }
    }

    private static void leaderboard(int id, String board, int from, GameListener reply)
            throws IOException, RecordStoreException {
        Database db = Database.load();
        if (board == null) {
            board = "";
        }
        if (from < 0) {
            from = 0;
        }
        Vector entries = db.board(board, false);
        int total = entries == null ? 0 : entries.size();
        int count = Math.max(0, Math.min(PAGE_SIZE, total - from));
        Player player = db.currentPlayer();
        int rank = player == null ? 0 : rankOf(entries, player.name);

        // The table in the format Level.readHeader reads.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(board);
        out.writeInt(from);
        out.writeInt(rank);
        out.writeInt(total);
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            Entry entry = (Entry) entries.elementAt(from + i);
            out.writeInt(from + i + 1);
            // Level.readHeader reads a UTF here that nothing shows; it is left empty.
            out.writeUTF("");
            out.writeInt(entry.score);
            out.writeUTF(entry.name);
        }
        out.close();
        Level table = new Level();
        table.readHeader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        reply.switchTo(id, table, boardLabel(board), total);
    }

    private static void profile(int id, GameListener reply) throws IOException, RecordStoreException {
        Database db = Database.load();
        Player player = db.currentPlayer();
        if (player == null) {
            reply.openRecords(id);
            return;
        }
        Vector lines = new Vector();
        for (int b = 0; b < db.boardNames.size(); b++) {
            Vector entries = (Vector) db.boards.elementAt(b);
            int mine = 0;
            int best = 0;
            int rank = 0;
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = (Entry) entries.elementAt(i);
                if (entry.name.equals(player.name)) {
                    if (mine == 0) {
                        best = entry.score;
                        rank = i + 1;
                    }
                    mine++;
                }
            }
            if (mine > 0) {
                // Game joins the lines with commas (screen 51), so a line holds none.
                lines.addElement(boardLabel((String) db.boardNames.elementAt(b)) + ": best " + best
                        + " (rank " + rank + " of " + entries.size() + "; " + mine
                        + (mine == 1 ? " score)" : " scores)"));
            }
        }
        String[] texts = new String[lines.size()];
        lines.copyInto(texts);
        reply.setNameText(player.name);
        reply.showChoices(id, texts);
    }

    /** 1-based rank of the best entry of name on the board, 0 when it has none. */
    private static int rankOf(Vector entries, String name) {
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (((Entry) entries.elementAt(i)).name.equals(name)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    private static String boardLabel(String board) {
        return board == null || board.length() == 0 ? "Standard" : board;
    }

    /** A new four-digit code for a player who did not give one. */
    private static String newCode(String name) {
        Random random = new Random(System.currentTimeMillis() ^ name.hashCode());
        return String.valueOf(1000 + random.nextInt(9000));
    }

    // The stored data.

    private static final class Player {
        final String name;
        final String code;
        int rating;

        Player(String name, String code, int rating) {
            this.name = name;
            this.code = code;
            this.rating = rating;
        }
    }

    private static final class Entry {
        final int score;
        final String name;

        Entry(int score, String name) {
            this.score = score;
            this.name = name;
        }
    }

    /** The whole content of the store; loaded for each request and written back when changed. */
    private static final class Database {
        int current = -1;
        final Vector players = new Vector();
        final Vector boardNames = new Vector();
        /** Vector of Entry per board, in the order of boardNames. */
        final Vector boards = new Vector();

        Player currentPlayer() {
            return current >= 0 && current < players.size() ? (Player) players.elementAt(current) : null;
        }

        /** Index of the player with this name, ignoring case; -1 when there is none. */
        int findPlayer(String name) {
            for (int i = 0; i < players.size(); i++) {
                if (((Player) players.elementAt(i)).name.equalsIgnoreCase(name)) {
                    return i;
                }
            }
            return -1;
        }

        /** The entries of a board; null (or a new empty board when create) if it has none yet. */
        Vector board(String name, boolean create) {
            int index = boardNames.indexOf(name);
            if (index >= 0) {
                return (Vector) boards.elementAt(index);
            }
            if (!create) {
                return null;
            }
            Vector entries = new Vector();
            boardNames.addElement(name);
            boards.addElement(entries);
            return entries;
        }

        static Database load() throws IOException, RecordStoreException {
            Database db = new Database();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (store.getNumRecords() == 0) {
                    return db;
                }
                byte[] data = store.getRecord(1);
                if (data == null || data.length == 0) {
                    return db;
                }
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                db.current = in.readInt();
                int playerCount = in.readInt();
                for (int i = 0; i < playerCount; i++) {
                    String name = in.readUTF();
                    String code = in.readUTF();
                    int rating = in.readInt();
                    db.players.addElement(new Player(name, code, rating));
                }
                int boardCount = in.readInt();
                for (int b = 0; b < boardCount; b++) {
                    String boardName = in.readUTF();
                    int n = in.readInt();
                    Vector entries = new Vector(Math.max(n, 1));
                    for (int i = 0; i < n; i++) {
                        int score = in.readInt();
                        String name = in.readUTF();
                        entries.addElement(new Entry(score, name));
                    }
                    db.boardNames.addElement(boardName);
                    db.boards.addElement(entries);
                }
                return db;
            } finally {
                store.closeRecordStore();
            }
        }

        void save() throws IOException, RecordStoreException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(current);
            out.writeInt(players.size());
            for (int i = 0; i < players.size(); i++) {
                Player player = (Player) players.elementAt(i);
                out.writeUTF(player.name);
                out.writeUTF(player.code);
                out.writeInt(player.rating);
            }
            out.writeInt(boardNames.size());
            for (int b = 0; b < boardNames.size(); b++) {
                out.writeUTF((String) boardNames.elementAt(b));
                Vector entries = (Vector) boards.elementAt(b);
                out.writeInt(entries.size());
                for (int i = 0; i < entries.size(); i++) {
                    Entry entry = (Entry) entries.elementAt(i);
                    out.writeInt(entry.score);
                    out.writeUTF(entry.name);
                }
            }
            out.close();
            if (!Game.saveRecord(bytes.toByteArray(), STORE_NAME)) {
                throw new RecordStoreException("cannot write " + STORE_NAME);
            }
        }
    }
}
