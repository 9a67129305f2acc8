/*
 * Saves and restores game state in two RMS record stores, one for progress and one for sound
 * settings, and each store keeps all of its data in record 1. Loading reads a DataInputStream over
 * that record straight into fields of the midlet's game, stats and menu objects and into
 * GameScreen.state. Saving writes the same fields in exactly the same order to a byte array, then
 * overwrites record 1. Any field added, removed or reordered on one side must be changed
 * identically on the other, or later values will be read from the wrong bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData
{
    /**
     * Owner whose game, stats and menu objects are both the source and the target of every saved
     * field.
     */
    private MainMidlet midlet;
    /**
     * These four arrays are indexed in parallel by level, 0 to 4, and are stored interleaved in
     * that order.
     */
    public int[] solvedByLevel = new int[5];
    public int[] scoresByLevel = new int[5];
    public int[] bestTimeByLevel = new int[5];
    public int[] totalTimeByLevel = new int[5];
    /**
     * Stays at -1 for each slot until a progress record has been read.
     */
    public int[] bestLevels = new int[]{-1, -1, -1, -1, -1};
    /**
     * Saved values that no other object holds: only SaveData reads and writes them.
     */
    public int coins, hintCount, bestTime, bestScore, longestWord, gamesPlayed, gamesWon, streak, bestStreak, playTime, foundClueCount;
    public int dailyDay, dailyScore, bonusWords, shuffleCount, undoCount, themeIndex;
    public boolean vibrationOn, tutorialDone, musicOn, rulesSeen, dailyDone, premium, ratedApp;
    /**
     * The RMS store names act as keys. Changing either name makes earlier saves invisible.
     */
    public String recordStoreName = "wordit122";
    public String soundStoreName = "sound";

    private static SaveData instance;

    /**
     * Progress is loaded before settings, and both loads write into the midlet's objects, so those
     * objects must already exist.
     */
    private SaveData(MainMidlet midlet) throws IOException, RecordStoreException
    {
        this.midlet = midlet;
        this.loadProgress();
        this.loadSettings();
    }

    public static synchronized SaveData getInstance(MainMidlet midlet)
            throws IOException, RecordStoreException
    {
        // Every call builds a fresh SaveData and reloads both stores, replacing the previously
        // stored instance.
        instance = new SaveData(midlet);
        return instance;
    }

    private synchronized void loadSettings()
            throws IOException, RecordStoreException {
        ByteArrayInputStream bytes = null;
        DataInputStream input = null;
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(this.soundStoreName, true);
            if(store.getNumRecords() == 0)
            {
                // An empty placeholder makes record id 1 exist, because saveSettings only ever
                // calls setRecord(1, ...) and never adds a record.
                store.addRecord(null, 0, 0);
            }
            else
            {
                byte[] record;
                // RMS returns null for a record with no data, such as the placeholder. The sound
                // fields then keep their in-memory values.
                if((record = store.getRecord(1)) != null)
                {
                    bytes = new ByteArrayInputStream(record);
                    input = new DataInputStream(bytes);
                    // Layout is an int volume followed by a boolean, mirroring saveSettings. A
                    // shorter record raises an IOException that reaches the caller.
                    this.midlet.canvas.soundChoice = input.readInt();
                    this.midlet.canvas.soundEnabled = input.readBoolean();
                }
            }
        }
        catch (RecordStoreException recordStoreException) {
            // Store errors are only printed here. I/O errors, such as running out of record bytes,
            // still reach the caller after the finally block runs.
            recordStoreException.printStackTrace();
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (Exception e) {}
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception e) {}
            }
        }
    }

    public final synchronized void saveSettings() throws IOException, RecordStoreException
    {
        ByteArrayOutputStream bytes = null;
        DataOutputStream output = null;
        RecordStore store = null;
        try
        {
            // The data is serialised into memory first, so the store receives the whole record in
            // a single setRecord call.
            output = new DataOutputStream(bytes = new ByteArrayOutputStream());
            store = RecordStore.openRecordStore(this.soundStoreName, true);
            output.writeInt(this.midlet.canvas.soundChoice);
            output.writeBoolean(this.midlet.canvas.soundEnabled);
            // This replaces the record 1 placeholder that loadSettings created on the first run.
            byte[] record = bytes.toByteArray();
            store.setRecord(1, record, 0, record.length);
        }
        catch (RecordStoreException recordStoreException)
        {
            recordStoreException.printStackTrace();
        }
        finally
        {
            try
            {
                output.close();
            }
            catch (Exception e)
            {
            }
            if (store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public final synchronized void loadProgress()
            throws IOException, RecordStoreException {
        ByteArrayInputStream bytes = null;
        DataInputStream input = null;
        RecordStore store = null;
        try
        {
            // Unlike loadSettings, this method does not catch RecordStoreException, so store
            // failures reach the caller.
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            if(store.getNumRecords() == 0)
            {
                // On the first run a placeholder gives saveProgress a record 1 to overwrite, and
                // the per-level arrays start at zero.
                store.addRecord(null, 0, 0);
                for (byte i = 0; i < 5; i++)
                {
                    this.solvedByLevel[i] = 0;
                    this.scoresByLevel[i] = 0;
                    this.bestTimeByLevel[i] = 0;
                    this.totalTimeByLevel[i] = 0;
                }
            }
            else
            {
                byte[] record;
                if((record = store.getRecord(1)) != null)
                {
                    bytes = new ByteArrayInputStream(record);
                    input = new DataInputStream(bytes);
                    for (int i = 0; i < 5; i++)
                    {
                        this.solvedByLevel[i] = input.readInt();
                        this.scoresByLevel[i] = input.readInt();
                        this.bestTimeByLevel[i] = input.readInt();
                        this.totalTimeByLevel[i] = input.readInt();
                    }
                    // The total is rebuilt from the per-level scores rather than stored. For
                    // example, scores 3, 0, 5, 0, 0 give 8.
                    this.midlet.menu.points = 0;
                    for (int i = 0; i < 5; i++)
                    {
                        this.midlet.menu.points += this.scoresByLevel[i];
                    }
                    // Always five ints, matching the bestLevels array length.
                    for (int i = 0; i < this.bestLevels.length; i++)
                    {
                        this.bestLevels[i] = input.readInt();
                    }
                    this.midlet.canvas.puzzleIndex = input.readInt();
                    this.midlet.canvas.score = input.readInt();
                    this.coins = input.readInt();
                    this.hintCount = input.readInt();
                    this.bestTime = input.readInt();
                    this.bestScore = input.readInt();
                    this.vibrationOn = input.readBoolean();
                    this.tutorialDone = input.readBoolean();
                    this.midlet.menu.hasPlayed = input.readBoolean();
                    this.midlet.canvas.foundCount = input.readInt();
                    this.longestWord = input.readInt();
                    this.gamesPlayed = input.readInt();
                    this.gamesWon = input.readInt();
                    this.streak = input.readInt();
                    this.bestStreak = input.readInt();
                    this.playTime = input.readInt();
                    // The found-clue count is read before the board, but the found-clue flags
                    // themselves come after submenuMax. That order must match saveProgress.
                    this.foundClueCount = input.readInt();
                    // The board takes 100 one-byte cells, read row by row.
                    for (int i = 0; i < 10; i++)
                    {
                        for (int j = 0; j < 10; j++)
                        {
                            this.midlet.canvas.foundCells[i][j] = input.readByte();
                        }
                    }
                    // Lengths of submenuMax, podiumPlayed, goodieUnlocked and goodieCounts are not
                    // stored. Both sides use the current array lengths, so changing a length makes
                    // records written before the change misread.
                    for (int i = 0; i < this.midlet.menu.submenuMax.length; i++)
                    {
                        this.midlet.menu.submenuMax[i] = input.readInt();
                    }
                    // A fresh array is sized from the stored count, so a count of zero gives an
                    // empty array and no flags are read.
                    this.midlet.canvas.foundClues = new boolean[this.foundClueCount];
                    for (int i = 0; i < this.foundClueCount; i++)
                    {
                        this.midlet.canvas.foundClues[i] = input.readBoolean();
                    }
                    this.musicOn = input.readBoolean();
                    GameScreen.state = input.readInt();
                    for (int i = 0; i < this.midlet.gameScreen.podiumPlayed.length; i++)
                    {
                        this.midlet.gameScreen.podiumPlayed[i] = input.readBoolean();
                    }
                    this.dailyDay = input.readInt();
                    this.dailyScore = input.readInt();
                    this.bonusWords = input.readInt();
                    this.shuffleCount = input.readInt();
                    this.undoCount = input.readInt();
                    for (int i = 0; i < this.midlet.menu.goodieUnlocked.length; i++)
                    {
                        this.midlet.menu.goodieUnlocked[i] = input.readBoolean();
                    }
                    for (int i = 0; i < this.midlet.menu.goodieCounts.length; i++)
                    {
                        this.midlet.menu.goodieCounts[i] = input.readByte();
                    }
                    this.midlet.menu.sectionId = input.readInt();
                    this.rulesSeen = input.readBoolean();
                    this.dailyDone = input.readBoolean();
                    this.themeIndex = input.readInt();
                    this.premium = input.readBoolean();
                    this.ratedApp = input.readBoolean();
                    this.midlet.menu.stage = input.readInt();
                }
            }
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (Exception e) {}
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (Exception e) {}
            }
        }
    }

    public final synchronized void saveProgress() throws IOException, RecordStoreException
    {
        ByteArrayOutputStream bytes = null;
        DataOutputStream output = null;
        RecordStore store = null;
        try
        {
            output = new DataOutputStream(bytes = new ByteArrayOutputStream());
            // Opening with create set to true makes the store exist. Record 1 is still expected to
            // come from the placeholder that loadProgress adds.
            store = RecordStore.openRecordStore(this.recordStoreName, true);
            for (int i = 0; i < 5; i++)
            {
                output.writeInt(this.solvedByLevel[i]);
                output.writeInt(this.scoresByLevel[i]);
                output.writeInt(this.bestTimeByLevel[i]);
                output.writeInt(this.totalTimeByLevel[i]);
            }
            for (int i = 0; i < this.bestLevels.length; i++)
            {
                output.writeInt(this.bestLevels[i]);
            }
            output.writeInt(this.midlet.canvas.puzzleIndex);
            output.writeInt(this.midlet.canvas.score);
            output.writeInt(this.coins);
            output.writeInt(this.hintCount);
            output.writeInt(this.bestTime);
            output.writeInt(this.bestScore);
            output.writeBoolean(this.vibrationOn);
            output.writeBoolean(this.tutorialDone);
            output.writeBoolean(this.midlet.menu.hasPlayed);
            output.writeInt(this.midlet.canvas.foundCount);
            output.writeInt(this.longestWord);
            output.writeInt(this.gamesPlayed);
            output.writeInt(this.gamesWon);
            output.writeInt(this.streak);
            output.writeInt(this.bestStreak);
            output.writeInt(this.playTime);
            // The count is recomputed from the array just before writing, so the stored count
            // always equals the number of flags written. A null array saves as zero.
            if(this.midlet.canvas.foundClues == null)
            {
                this.foundClueCount = 0;
            }
            else
            {
                this.foundClueCount = this.midlet.canvas.foundClues.length;
            }

            output.writeInt(this.foundClueCount);
            // Writes 100 board bytes row by row, the same order loadProgress reads them back.
            for (int i = 0; i < 10; i++)
            {
                for (int j = 0; j < 10; j++)
                {
                    output.writeByte(this.midlet.canvas.foundCells[i][j]);
                }
            }
            for (int i = 0; i < this.midlet.menu.submenuMax.length; i++)
            {
                output.writeInt(this.midlet.menu.submenuMax[i]);
            }
            for (int i = 0; i < this.foundClueCount; i++)
            {
                output.writeBoolean(this.midlet.canvas.foundClues[i]);
            }
            // From here on the order must stay identical to the reads in loadProgress.
            output.writeBoolean(this.musicOn);
            output.writeInt(GameScreen.state);
            for (int i = 0; i < this.midlet.gameScreen.podiumPlayed.length; i++)
            {
                output.writeBoolean(this.midlet.gameScreen.podiumPlayed[i]);
            }
            output.writeInt(this.dailyDay);
            output.writeInt(this.dailyScore);
            output.writeInt(this.bonusWords);
            output.writeInt(this.shuffleCount);
            output.writeInt(this.undoCount);
            for (int i = 0; i < this.midlet.menu.goodieUnlocked.length; i++)
            {
                output.writeBoolean(this.midlet.menu.goodieUnlocked[i]);
            }
            for (int i = 0; i < this.midlet.menu.goodieCounts.length; i++)
            {
                output.writeByte(this.midlet.menu.goodieCounts[i]);
            }
            output.writeInt(this.midlet.menu.sectionId);
            output.writeBoolean(this.rulesSeen);
            output.writeBoolean(this.dailyDone);
            output.writeInt(this.themeIndex);
            output.writeBoolean(this.premium);
            output.writeBoolean(this.ratedApp);
            // The last field. New fields belong after it on both sides, and older records then run
            // out of bytes when read.
            output.writeInt(this.midlet.menu.stage);

            // The complete snapshot overwrites record 1, so only the latest save is kept.
            byte[] record = bytes.toByteArray();
            store.setRecord(1, record, 0, record.length);
        }
        finally
        {
            try
            {
                output.close();
            }
            catch (Exception e)
            {
            }
            if (store != null)
            {
                try
                {
                    store.closeRecordStore();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

}
