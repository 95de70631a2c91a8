package unnamed;

/**
 * Results of the online service. Game implements it; the ResourceLoader queue implements it too,
 * so results that arrive on the network thread reach Game on the game thread.
 */
public interface GameListener {

    /**
     * Every call may arrive on the network thread; an implementation that touches game state hands
     * it on to the game thread.
     */
    void onSelect(int requestId, int value);

    void setText(int id, String name);

    void setNameText(String name);

    void setStatusText(int requestId, String text, int value);

    void openDialog(int requestId, String name, String message);

    void openExit(int requestId, int rank);

    void openOptions(int requestId);

    void switchTo(int requestId, Level table, String text, int value);

    void openResults(int requestId);

    void showChoices(int id, String[] texts);

    void openRecords(int requestId);

    void onScoreResult(int requestId, int count, String message);

    void openHelp(int requestId);

    void clearPointer(int requestId, int count, String text);
}
