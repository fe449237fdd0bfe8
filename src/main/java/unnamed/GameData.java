package unnamed;

import app.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** The game: its options, the draw, the rounds and their results, and the saved games. */
public final class GameData
{
    // the group matchdays: in each group the team indices that meet, two matches a matchday
    private static final byte[] GROUP_PAIRS = { 0, 1, 2, 3, 0, 2, 1, 3, 0, 3, 1, 2 };
    // four stats (0..10) of each country in /pais.txt order, as nibbles of two bytes
    public byte[] stats = { (byte)0x89, (byte)0x89, 0x66, 0x66, 0x76, 0x66, 0x65, 0x65, (byte)0x98, (byte)0x98, 0x67, 0x66, 0x56, 0x56, 0x55, 0x55,
            (byte)0x89, (byte)0x89, 0x77, 0x77, 0x55, 0x55, 0x54, 0x44, 0x78, 0x79, 0x76, 0x76, 0x57, 0x56, 0x66, 0x56,
            0x79, 0x78, 0x77, 0x67, 0x66, 0x76, 0x65, 0x56, (byte)0x88, (byte)0x98, 0x76, 0x76, 0x67, 0x67, 0x65, 0x55,
            0x78, 0x78, 0x66, 0x67, 0x67, 0x67, 0x55, 0x55, 0x79, 0x78, 0x77, 0x78, 0x56, 0x56, 0x44, 0x44 };
    // the options: mode (0 World Cup, 1 Knockout, 2 Friendly), level 0-3, match length 0-2, draw
    // (0 as listed, 1 shuffled)
    public int modeOption;
    public int levelOption;
    public int lengthOption;
    public int drawOption;
    // the mode of the game being played
    public int gameMode;
    public int mode = 0;
    public boolean hasSave;
    public boolean isFirstRun;
    // each save slot's mode + 1, 0 when empty
    public byte[] slotModes = new byte[4];
    public Image tableImage;
    public static Random random = new Random();
    // the countries in draw order: group g holds 4g..4g+3, knockout match i 2i and 2i+1
    public static byte[] order = new byte[32];
    public static byte[] picks = new byte[2];
    public static byte userTeam;
    // each match of each round: codeA << 24 | codeB << 16 | goalsA << 8 | goalsB
    public static int[][] fixtures;
    // each played match: 1 or 2 for the team that won, 0 for a draw; null for a round not played
    public static byte[][] results;
    public static byte[] matchParts = new byte[4];
    public static byte shownRound;
    public static byte lastRound;
    public static byte shownGroup = 8;
    public static byte userGroup;
    public static boolean complete;
    public static boolean userWon;

    public GameData()
    {
        // With no record stores at all, this is the first run.
        this.isFirstRun = RecordStore.listRecordStores() == null;

        for (int slot = 0; slot < 4; ++slot)
        {
            byte[] data = readRecord(2 + slot);
            // A slot's first byte is the saved modeOption, written first by save.
            this.slotModes[slot] = (byte)(data == null ? 0 : data[0] + 1);
        }

        // Restored after the slots are read, so the game in progress sets the options.
        if (App.savedGame != null)
            this.restore(App.savedGame);
    }

    public void setOptions(int mode, int level, int length, int draw)
    {
        this.modeOption = this.gameMode = mode;
        this.levelOption = level;
        this.lengthOption = length;
        this.drawOption = draw;
        // New options end any game in progress, so write stores an empty record 1.
        this.hasSave = false;
        this.write();
    }

    /** Stores pick count; true once the mode has all its picks. */
    public boolean addPick(int cell, int count)
    {
        picks[count] = (byte)cell;
        // count is 0-based: the friendly needs two picks, the other modes one.
        return count + 1 == (this.gameMode == 2 ? 2 : 1);
    }

    public void setShownGroup(int group)
    {
        shownGroup = (byte)group;
    }

    public static byte result(int round, int match)
    {
        // An unplayed round reads as 0, the same as a draw.
        return results[round] == null ? 0 : results[round][match];
    }

    /** Unpacks a match into codeA, codeB, goalsA, goalsB. */
    public static void unpackMatch(byte[] parts, int round, int match)
    {
        for (int index = 0; index < 4; ++index)
            parts[index] = (byte)(fixtures[round][match] >> 24 - 8 * index & 255);
    }

    /** The user's match in the round shown. */
    public int userMatch()
    {
        // Country codes stay below 32, so the top byte shifts down without sign; 0 when the user
        // has no match this round.
        for (int match = 0; match < fixtures[shownRound].length; ++match)
            if ((fixtures[shownRound][match] >> 24) == userTeam || (fixtures[shownRound][match] >> 16 & 255) == userTeam)
                return match;

        return 0;
    }

    public void perform(byte action)
    {
        MenuScreen menu = (MenuScreen)GameCanvas.canvas.screen;

        switch (action)
        {
            // the friendly: the one match that the menu put in fixtures
            case 2:
                results = new byte[1][];
                shownRound = lastRound = 0;
                complete = userWon = false;
                break;

            case 5:
                // A header row and up to four team rows 18 pixels apart; the last row at y 74 fits
                // in the 92 pixels.
                this.tableImage = Image.createImage(170, 92);
                Graphics graphics = this.tableImage.getGraphics();
                graphics.setColor(0x0C3C0C);
                graphics.fillRect(0, 0, 170, 92);
                BitmapFont font = App.createFont();
                // shownGroup 8 means no group, so only the header row is drawn.
                int[][] rows = shownGroup < 8 ? table(shownGroup) : new int[0][];

                for (int row = 0; row <= rows.length; ++row)
                {
                    font.drawText(graphics, row == 0 ? menu.texts[47] : menu.countryNames[rows[row - 1][0]], 4, 2 + 18 * row, 0);

                    for (int column = 1; column < 4; ++column)
                        font.drawText(graphics, row == 0 ? menu.texts[47 + column] : String.valueOf(rows[row - 1][column]), 94 + 24 * column, 2 + 18 * row, 2);
                }

                break;

            // starts the tournament with the user's pick, then falls through to make its first round
            case 6:
                // This case falls through into case 7, which builds round 0.
                userTeam = picks[0];

                for (int index = 0; index < 32; ++index)
                    order[index] = (byte)index;

                // Shuffles all 32 codes when draw is 1; otherwise the countries stay in list
                // order.
                for (int index = 31; index > 0 && this.drawOption == 1; --index)
                {
                    int other = random.nextInt(index + 1);
                    byte code = order[index];
                    order[index] = order[other];
                    order[other] = code;
                }

                for (int index = 0; index < 32; ++index)
                    if (order[index] == userTeam)
                        shownGroup = userGroup = (byte)(index >> 2);

                // World Cup: three matchdays, then 16, 8, 4, 2 and 1 matches; Knockout: 16 down to
                // 1.
                fixtures = new int[this.gameMode == 0 ? 7 : 5][];
                results = new byte[fixtures.length][];
                shownRound = lastRound = 0;
                complete = userWon = false;
                this.hasSave = true;

            // the round lastRound: group matchdays from the draw, the last 16 from the group tables,
            // later rounds from the winners of the round before
            case 7:
                // Group rounds have 16 matches, two in each of 8 groups; later rounds halve: World
                // Cup round 3 has 8, Knockout round 0 has 16.
                int[] matches = fixtures[lastRound] = new int[this.gameMode == 0 && lastRound < 3 ? 16 : 16 >> lastRound - (this.gameMode == 0 ? 2 : 0)];

                for (int match = 0; match < matches.length; ++match)
                    if (this.gameMode == 0 && lastRound < 3)
                        matches[match] = order[(match >> 1) * 4 + GROUP_PAIRS[lastRound * 4 + (match & 1) * 2]] << 24 | order[(match >> 1) * 4 + GROUP_PAIRS[lastRound * 4 + (match & 1) * 2 + 1]] << 16;
                    else if (this.gameMode == 0 && lastRound == 3)
                        matches[match] = table(match)[0][0] << 24 | table(match ^ 1)[1][0] << 16;
                    else if (lastRound == 0)
                        matches[match] = order[2 * match] << 24 | order[2 * match + 1] << 16;
                    else
                        matches[match] = winner(lastRound - 1, 2 * match) << 24 | winner(lastRound - 1, 2 * match + 1) << 16;

                shownRound = lastRound;
                // Each new round is saved as soon as it is built.
                this.write();
                break;

            // plays every match of round lastRound
            case 10:
                shownRound = lastRound;
                matches = fixtures[lastRound];
                // Playing the round again replaces its results.
                results[lastRound] = new byte[matches.length];

                for (int match = 0; match < matches.length; ++match)
                {
                    int a = matches[match] >> 24;
                    int b = matches[match] >> 16 & 255;
                    int goalsA = this.goals(a, b);
                    int goalsB = this.goals(b, a);
                    // At most 7 chances, so goals always fit in a byte.
                    matches[match] = a << 24 | b << 16 | goalsA << 8 | goalsB;
                    // a drawn knockout match is won on penalties
                    results[lastRound][match] = (byte)(goalsA > goalsB ? 1 : goalsA < goalsB ? 2 : this.gameMode == 2 || this.gameMode == 0 && lastRound < 3 ? 0 : 1 + random.nextInt(2));
                }

                int user = this.userMatch();
                boolean won = results[lastRound][user] == ((matches[user] >> 24) == userTeam ? 1 : 2);

                // After the third matchday the user is out unless first or second in the group.
                if (this.gameMode == 0 && lastRound == 2)
                    complete = table(userGroup)[0][0] != userTeam && table(userGroup)[1][0] != userTeam;
                else if (this.gameMode == 2 || lastRound == fixtures.length - 1)
                {
                    complete = true;
                    userWon = won;
                }
                else
                    complete = (this.gameMode != 0 || lastRound > 2) && !won;

                if (complete)
                    this.write();

                menu.setState(13);
        }
    }

    private static int winner(int round, int match)
    {
        // Knockout results are never 0 here, so each match has a winner.
        return fixtures[round][match] >> (results[round][match] == 1 ? 24 : 16) & 255;
    }

    /** The goals a team scores: more chances in a longer match, each one likelier the more its
     *  stats outweigh half its opponent's. In the user's matches the level is added to each of
     *  the opponent's four stats. */
    private int goals(int team, int opponent)
    {
        int goals = 0;

        // 3, 5 or 7 chances for length 0, 1, 2. Strengths 24 and 20 give 10 + 24 - 10 = 24 percent
        // a chance; a value of 0 or less never scores.
        for (int chance = 0; chance < 3 + 2 * this.lengthOption; ++chance)
            if (random.nextInt(100) < 10 + this.strength(team, opponent) - this.strength(opponent, team) / 2)
                ++goals;

        return goals;
    }

    private int strength(int team, int opponent)
    {
        // When the user is the opponent, the level counts once for each of the team's four stats.
        int sum = opponent == userTeam ? 4 * this.levelOption : 0;

        for (int index = 0; index < 2; ++index)
            sum += (this.stats[2 * team + index] & 15) + (this.stats[2 * team + index] >> 4 & 15);

        return sum;
    }

    /** A group's rows (code, played, points, goal difference), by points, then goal difference. */
    private static int[][] table(int group)
    {
        int[][] rows = new int[4][4];

        for (int row = 0; row < 4; ++row)
        {
            rows[row][0] = order[4 * group + row];

            // Counts played group rounds only and stops at the first unplayed one.
            for (int round = 0; round < 3 && results[round] != null; ++round)
                for (int match = 0; match < 16; ++match)
                {
                    // A team plays at most once a round, so the first matching side is its only
                    // match.
                    int side = (fixtures[round][match] >> 24) == rows[row][0] ? 0 : (fixtures[round][match] >> 16 & 255) == rows[row][0] ? 1 : -1;

                    if (side >= 0)
                    {
                        // As team A the score is bits 8-15 and the conceded goals bits 0-7; as
                        // team B they swap.
                        int scored = fixtures[round][match] >> 8 - 8 * side & 255;
                        int conceded = fixtures[round][match] >> 8 * side & 255;
                        ++rows[row][1];
                        rows[row][2] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
                        rows[row][3] += scored - conceded;
                    }
                }

            // Insertion sort as the rows fill. Goal difference stays within ±21 over three
            // matches, so points*1000 always ranks first; ties keep draw order.
            for (int sorted = row; sorted > 0 && rows[sorted][2] * 1000 + rows[sorted][3] > rows[sorted - 1][2] * 1000 + rows[sorted - 1][3]; --sorted)
            {
                int[] swap = rows[sorted];
                rows[sorted] = rows[sorted - 1];
                rows[sorted - 1] = swap;
            }
        }

        return rows;
    }

    /** Copies the game in progress into save slot index. */
    public void saveToSlot(int index)
    {
        // Slots are records 2 to 5.
        writeRecord(2 + index, this.save());
        // Mode + 1, so 0 still marks an empty slot, matching the constructor.
        this.slotModes[index] = (byte)(this.modeOption + 1);
    }

    /** Takes the game out of save slot index and makes it the game in progress. */
    public void loadFromSlot(int index)
    {
        // Loading empties the slot; the game then lives only in record 1.
        this.restore(readRecord(2 + index));
        writeRecord(2 + index, new byte[0]);
        this.slotModes[index] = 0;
        this.write();
    }

    private byte[] save()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            // Layout: these 12 bytes, the 32 codes of order, then each round's match count, its
            // matches as ints, a flag and the result bytes.
            out.write(new byte[] { (byte)this.modeOption, (byte)this.levelOption, (byte)this.lengthOption, (byte)this.drawOption, userTeam, shownRound, lastRound, shownGroup, userGroup, (byte)(complete ? 1 : 0), (byte)(userWon ? 1 : 0), (byte)fixtures.length });
            out.write(order);

            for (int round = 0; round < fixtures.length; ++round)
            {
                // At most 16 matches a round, so a byte holds the count.
                out.writeByte(fixtures[round] == null ? 0 : fixtures[round].length);

                for (int match = 0; fixtures[round] != null && match < fixtures[round].length; ++match)
                    out.writeInt(fixtures[round][match]);

                out.writeBoolean(results[round] != null);

                if (results[round] != null)
                    out.write(results[round]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return bytes.toByteArray();
    }

    private void restore(byte[] data)
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

        try
        {
            // Fields are read in exactly the order that save writes them.
            this.modeOption = this.gameMode = in.readByte();
            this.levelOption = in.readByte();
            this.lengthOption = in.readByte();
            this.drawOption = in.readByte();
            userTeam = in.readByte();
            shownRound = in.readByte();
            lastRound = in.readByte();
            shownGroup = in.readByte();
            userGroup = in.readByte();
            complete = in.readBoolean();
            userWon = in.readBoolean();
            fixtures = new int[in.readByte()][];
            results = new byte[fixtures.length][];
            in.readFully(order);

            for (int round = 0; round < fixtures.length; ++round)
            {
                int count = in.readByte();

                if (count > 0)
                    fixtures[round] = new int[count];

                for (int match = 0; match < count; ++match)
                    fixtures[round][match] = in.readInt();

                // A round's results are as many as its matches.
                if (in.readBoolean())
                    in.readFully(results[round] = new byte[count]);
            }

            // A finished game is not kept as the game in progress.
            this.hasSave = !complete;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Writes the game in progress, or that there is none. */
    private void write()
    {
        // An empty record stands for none, so record ids never shift.
        writeRecord(1, this.hasSave ? this.save() : new byte[0]);
    }

    /** Record 1 holds the game in progress, records 2 to 5 the save slots; null when empty. */
    public static byte[] readRecord(int id)
    {
        try
        {
            // false: a missing store throws and gives null rather than creating one.
            RecordStore store = RecordStore.openRecordStore("worldcup", false);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            // An empty record counts as no record.
            return data != null && data.length > 0 ? data : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static void writeRecord(int id, byte[] data)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("worldcup", true);

            // Pads the store with empty records so ids 1 to 5 exist before setRecord; a new store
            // numbers records from 1.
            while (store.getNumRecords() < 5)
                store.addRecord(null, 0, 0);

            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
