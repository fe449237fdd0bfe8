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
    public int slotA;
    public int slotB;
    public int slotC;
    public int slotD;
    // the mode of the game being played
    public int stage;
    public int mode = 0;
    public boolean hasSave;
    public boolean isFirstRun;
    // each save slot's mode + 1, 0 when empty
    public byte[] slotLevels = new byte[4];
    public Image overlayImage;
    public static Random random = new Random();
    // the countries in draw order: group g holds 4g..4g+3, knockout match i 2i and 2i+1
    public static byte[] order = new byte[32];
    public static byte[] slotValues = new byte[2];
    public static byte activeSlot;
    // each match of each round: codeA << 24 | codeB << 16 | goalsA << 8 | goalsB
    public static int[][] slotTable;
    // each played match: 1 or 2 for the team that won, 0 for a draw; null for a round not played
    public static byte[][] slotData;
    public static byte[] slotCodes = new byte[4];
    public static byte currentIndex;
    public static byte maxIndex;
    public static byte choice = 8;
    public static byte defaultChoice;
    public static boolean complete;
    public static boolean hasWinner;

    public GameData()
    {
        this.isFirstRun = RecordStore.listRecordStores() == null;

        for (int slot = 0; slot < 4; ++slot)
        {
            byte[] data = readRecord(2 + slot);
            this.slotLevels[slot] = (byte)(data == null ? 0 : data[0] + 1);
        }

        if (App.savedGame != null)
            this.restore(App.savedGame);
    }

    public void saveSlots(int a, int b, int c, int d)
    {
        this.slotA = this.stage = a;
        this.slotB = b;
        this.slotC = c;
        this.slotD = d;
        this.hasSave = false;
        this.write();
    }

    /** Stores pick count; true once the mode has all its picks. */
    public boolean tryPlace(int cell, int count)
    {
        slotValues[count] = (byte)cell;
        return count + 1 == (this.stage == 2 ? 2 : 1);
    }

    public void setChoice(int newChoice)
    {
        choice = (byte)newChoice;
    }

    public static byte slotValue(int round, int match)
    {
        return slotData[round] == null ? 0 : slotData[round][match];
    }

    /** Unpacks a match into codeA, codeB, goalsA, goalsB. */
    public static void loadCodes(byte[] codes, int round, int match)
    {
        for (int index = 0; index < 4; ++index)
            codes[index] = (byte)(slotTable[round][match] >> 24 - 8 * index & 255);
    }

    /** The user's match in the round shown. */
    public int currentPlayer()
    {
        for (int match = 0; match < slotTable[currentIndex].length; ++match)
            if ((slotTable[currentIndex][match] >> 24) == activeSlot || (slotTable[currentIndex][match] >> 16 & 255) == activeSlot)
                return match;

        return 0;
    }

    public void setStage(byte action)
    {
        MenuScreen menu = (MenuScreen)GameCanvas.canvas.screen;

        switch (action)
        {
            // the friendly: the one match that the menu put in slotTable
            case 2:
                slotData = new byte[1][];
                currentIndex = maxIndex = 0;
                complete = hasWinner = false;
                break;

            case 5:
                this.overlayImage = Image.createImage(170, 92);
                Graphics graphics = this.overlayImage.getGraphics();
                graphics.setColor(0x0C3C0C);
                graphics.fillRect(0, 0, 170, 92);
                BitmapFont font = App.createFont();
                int[][] rows = choice < 8 ? table(choice) : new int[0][];

                for (int row = 0; row <= rows.length; ++row)
                {
                    font.drawText(graphics, row == 0 ? menu.texts[47] : menu.countryNames[rows[row - 1][0]], 4, 2 + 18 * row, 0);

                    for (int column = 1; column < 4; ++column)
                        font.drawText(graphics, row == 0 ? menu.texts[47 + column] : String.valueOf(rows[row - 1][column]), 94 + 24 * column, 2 + 18 * row, 2);
                }

                break;

            // starts the tournament with the user's pick, then falls through to make its first round
            case 6:
                activeSlot = slotValues[0];

                for (int index = 0; index < 32; ++index)
                    order[index] = (byte)index;

                for (int index = 31; index > 0 && this.slotD == 1; --index)
                {
                    int other = random.nextInt(index + 1);
                    byte code = order[index];
                    order[index] = order[other];
                    order[other] = code;
                }

                for (int index = 0; index < 32; ++index)
                    if (order[index] == activeSlot)
                        choice = defaultChoice = (byte)(index >> 2);

                slotTable = new int[this.stage == 0 ? 7 : 5][];
                slotData = new byte[slotTable.length][];
                currentIndex = maxIndex = 0;
                complete = hasWinner = false;
                this.hasSave = true;

            // the round maxIndex: group matchdays from the draw, the last 16 from the group tables,
            // later rounds from the winners of the round before
            case 7:
                int[] matches = slotTable[maxIndex] = new int[this.stage == 0 && maxIndex < 3 ? 16 : 16 >> maxIndex - (this.stage == 0 ? 2 : 0)];

                for (int match = 0; match < matches.length; ++match)
                    if (this.stage == 0 && maxIndex < 3)
                        matches[match] = order[(match >> 1) * 4 + GROUP_PAIRS[maxIndex * 4 + (match & 1) * 2]] << 24 | order[(match >> 1) * 4 + GROUP_PAIRS[maxIndex * 4 + (match & 1) * 2 + 1]] << 16;
                    else if (this.stage == 0 && maxIndex == 3)
                        matches[match] = table(match)[0][0] << 24 | table(match ^ 1)[1][0] << 16;
                    else if (maxIndex == 0)
                        matches[match] = order[2 * match] << 24 | order[2 * match + 1] << 16;
                    else
                        matches[match] = winner(maxIndex - 1, 2 * match) << 24 | winner(maxIndex - 1, 2 * match + 1) << 16;

                currentIndex = maxIndex;
                this.write();
                break;

            // plays every match of round maxIndex
            case 10:
                currentIndex = maxIndex;
                matches = slotTable[maxIndex];
                slotData[maxIndex] = new byte[matches.length];

                for (int match = 0; match < matches.length; ++match)
                {
                    int a = matches[match] >> 24;
                    int b = matches[match] >> 16 & 255;
                    int goalsA = this.goals(a, b);
                    int goalsB = this.goals(b, a);
                    matches[match] = a << 24 | b << 16 | goalsA << 8 | goalsB;
                    // a drawn knockout match is won on penalties
                    slotData[maxIndex][match] = (byte)(goalsA > goalsB ? 1 : goalsA < goalsB ? 2 : this.stage == 2 || this.stage == 0 && maxIndex < 3 ? 0 : 1 + random.nextInt(2));
                }

                int user = this.currentPlayer();
                boolean won = slotData[maxIndex][user] == ((matches[user] >> 24) == activeSlot ? 1 : 2);

                if (this.stage == 0 && maxIndex == 2)
                    complete = table(defaultChoice)[0][0] != activeSlot && table(defaultChoice)[1][0] != activeSlot;
                else if (this.stage == 2 || maxIndex == slotTable.length - 1)
                {
                    complete = true;
                    hasWinner = won;
                }
                else
                    complete = (this.stage != 0 || maxIndex > 2) && !won;

                if (complete)
                    this.write();

                menu.setState(13);
        }
    }

    private static int winner(int round, int match)
    {
        return slotTable[round][match] >> (slotData[round][match] == 1 ? 24 : 16) & 255;
    }

    /** The goals a team scores: more chances in a longer match, each one likelier the more its
     *  stats outweigh half its opponent's. In the user's matches the level is added to each of
     *  the opponent's four stats. */
    private int goals(int team, int opponent)
    {
        int goals = 0;

        for (int chance = 0; chance < 3 + 2 * this.slotC; ++chance)
            if (random.nextInt(100) < 10 + this.strength(team, opponent) - this.strength(opponent, team) / 2)
                ++goals;

        return goals;
    }

    private int strength(int team, int opponent)
    {
        int sum = opponent == activeSlot ? 4 * this.slotB : 0;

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

            for (int round = 0; round < 3 && slotData[round] != null; ++round)
                for (int match = 0; match < 16; ++match)
                {
                    int side = (slotTable[round][match] >> 24) == rows[row][0] ? 0 : (slotTable[round][match] >> 16 & 255) == rows[row][0] ? 1 : -1;

                    if (side >= 0)
                    {
                        int scored = slotTable[round][match] >> 8 - 8 * side & 255;
                        int conceded = slotTable[round][match] >> 8 * side & 255;
                        ++rows[row][1];
                        rows[row][2] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
                        rows[row][3] += scored - conceded;
                    }
                }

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
    public void assignSlot(int index)
    {
        writeRecord(2 + index, this.save());
        this.slotLevels[index] = (byte)(this.slotA + 1);
    }

    /** Takes the game out of save slot index and makes it the game in progress. */
    public void clearSlot(int index)
    {
        this.restore(readRecord(2 + index));
        writeRecord(2 + index, new byte[0]);
        this.slotLevels[index] = 0;
        this.write();
    }

    private byte[] save()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try
        {
            out.write(new byte[] { (byte)this.slotA, (byte)this.slotB, (byte)this.slotC, (byte)this.slotD, activeSlot, currentIndex, maxIndex, choice, defaultChoice, (byte)(complete ? 1 : 0), (byte)(hasWinner ? 1 : 0), (byte)slotTable.length });
            out.write(order);

            for (int round = 0; round < slotTable.length; ++round)
            {
                out.writeByte(slotTable[round] == null ? 0 : slotTable[round].length);

                for (int match = 0; slotTable[round] != null && match < slotTable[round].length; ++match)
                    out.writeInt(slotTable[round][match]);

                out.writeBoolean(slotData[round] != null);

                if (slotData[round] != null)
                    out.write(slotData[round]);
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
            this.slotA = this.stage = in.readByte();
            this.slotB = in.readByte();
            this.slotC = in.readByte();
            this.slotD = in.readByte();
            activeSlot = in.readByte();
            currentIndex = in.readByte();
            maxIndex = in.readByte();
            choice = in.readByte();
            defaultChoice = in.readByte();
            complete = in.readBoolean();
            hasWinner = in.readBoolean();
            slotTable = new int[in.readByte()][];
            slotData = new byte[slotTable.length][];
            in.readFully(order);

            for (int round = 0; round < slotTable.length; ++round)
            {
                int count = in.readByte();

                if (count > 0)
                    slotTable[round] = new int[count];

                for (int match = 0; match < count; ++match)
                    slotTable[round][match] = in.readInt();

                if (in.readBoolean())
                    in.readFully(slotData[round] = new byte[count]);
            }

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
        writeRecord(1, this.hasSave ? this.save() : new byte[0]);
    }

    /** Record 1 holds the game in progress, records 2 to 5 the save slots; null when empty. */
    public static byte[] readRecord(int id)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("worldcup", false);
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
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
