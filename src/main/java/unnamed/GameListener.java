package unnamed;

/**
 * Results of the online service. Game implements it; the ResourceLoader queue implements it too,
 * so results that arrive on the network thread reach Game on the game thread.
 */
public interface GameListener {

    void onSelect(int code, int value);

    void setText(int id, String name);

    void setNameText(String name);

    void setStatusText(int code, String text, int value);

    void openDialog(int origin, String description, String password);

    void openExit(int a, int b);

    void openOptions(int a);

    void switchTo(int requestId, Level table, String text, int value);

    void openResults(int a);

    void showChoices(int id, String[] texts);

    void openRecords(int a);

    void onScoreResult(int requestId, int count, String message);

    void openHelp(int a);

    void clearPointer(int code, int value, String text);
}
