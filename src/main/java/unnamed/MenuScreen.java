/*
 * Runs the game's front end as one state machine keyed on the byte field state: two startup
 * images, animated button menus, help pages, a 32-cell country picking grid, a tournament hub with
 * match lists and a table, single-match screens and the end screens. update() advances timers, key
 * repeat and the dialog once per frame, paint() draws whatever the current state shows, and
 * handleKey() reacts to presses by changing state, calling into App.game and GameData, or calling
 * goToState() to show another range of menu items. Every menu label and most status lines come
 * from the single texts array read from /menu.txt, and each list on screen is the index range
 * firstIndex..lastIndex of it, with itemDisabled hiding entries. screenWidth, screenHeight and the
 * images loaded in onStart are set up outside the key handler, so layout done on a key press uses
 * the size from the last paint.
 */
package unnamed;

import app.App;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseScreen
{
    /**
     * Canvas size copied on every paint; the height leaves out the 15-pixel command strip whenever
     * overlayMask is non-zero.
     */
    public int screenWidth;
    public int screenHeight;
    public BitmapFont font;
    public BitmapFont headFont;
    /**
     * Current screen: -1 and 0 show the startup images, 1 a menu list, 3 a help dialog, 7 a timed
     * exit, 8 the pick grid, 9 a match list, 10 a table, 11 and 13 one match without and with
     * scores, 12 an animation, 14 and 15 the end screens.
     */
    private byte state = 0;
    /**
     * Frames left on the current startup image; set back to 20 when the second image starts.
     */
    private short startupTimer = 20;
    public Image background;
    public Image title;
    public Image header;
    public Image commandBar;
    public Image gauge;
    public Image winnerImage;
    /**
     * Frames 1 to 32 are the flags of countries 0 to 31 (frame code + 1); frame 34 is the cursor,
     * 35 sits between two team panels, 36 and 37 mark picked cells.
     */
    public SpriteSheet selectSprites;
    /**
     * Top-left corner of the 8 by 4 pick grid, computed when the grid opens.
     */
    public int gridX;
    public int gridY;
    public Image buttons;
    /**
     * The button image holds the normal button above the selected one, so each button is half the
     * image height.
     */
    public int buttonWidth;
    public int buttonHeight;
    /**
     * Distance between menu rows: one button plus a 2-pixel gap.
     */
    public int rowHeight;
    /**
     * Width each menu button is drawn at while it opens, one entry per text; a negative value
     * delays that button.
     */
    public int[] slideOffsets;
    /**
     * Frames left before a held up or down key moves the menu cursor again.
     */
    public int repeatCounter;
    /**
     * Pixels a button widens per paint while it opens.
     */
    public byte slideStep;
    public Animation animation;
    /**
     * Length of item 1's label without the on/off suffix, so the suffix can be cut off and
     * replaced.
     */
    public byte soundLabelLength;
    /**
     * Index into texts of the highlighted menu item in state 1; in state 8 a grid cell from 0 to
     * 31.
     */
    public byte cursor = 0;
    /**
     * First and last texts index of the list on screen; the cursor wraps between them.
     */
    public int firstIndex = 0;
    public int lastIndex = 4;
    /**
     * All menu labels and status lines; items are addressed by their fixed index in this array.
     */
    public String[] texts;
    /**
     * Counts back and forth between -2 and 2, one step per frame on the menu.
     */
    public byte blinkCounter = 0;
    public byte blinkDirection = 1;
    public int centerY;
    /**
     * Zero until the menu's first update, which sets it and uses the zero as a first-pass marker.
     */
    public int layoutY;
    public int flags;
    public long startTime;
    public String[] helpLines;
    public String statusText;
    /**
     * Height taken up by the title or header above the menu list; lists and single matches are
     * centred in the space below it.
     */
    public int headerHeight;
    public Dialog dialog;
    /**
     * Working copies of the game options edited in the options list; written back with setOptions
     * only when item 11 starts a game.
     */
    public byte selectedMode;
    public byte selectedLevel;
    public byte selectedLength;
    public byte selectedDraw;
    /**
     * Menu item to return to when a sub-list or the grid is left; the value 9 also marks the slot
     * list as opened for loading.
     */
    public byte savedCursor;
    /**
     * Bit mask of command labels drawn in the bottom strip: bits 1 and 8 draw labels 0 and 3 in
     * the left corner, bits 2 and 4 draw labels 1 and 2 in the right corner.
     */
    public int overlayMask = 0;
    public String[] commandLabels;
    public String[] countryNames;
    /**
     * Picks made so far in the grid; paint shows a second team panel once it is non-zero.
     */
    public byte pickCount;
    /**
     * One flag per grid cell, 1 once that country has been picked.
     */
    public byte[] pickedCells;
    /**
     * One flag per text index; 1 hides the item from drawing and makes the cursor skip it.
     */
    public byte[] itemDisabled;
    /**
     * Current scroll of the match list in pixels and its step per paint (1, -1 or 0); scrollLimit
     * is how far the list can move up.
     */
    public int scrollY;
    public int scrollDirection;
    public int scrollLimit;
    /**
     * Top edge and total height of the match list, set when item 41 opens it.
     */
    public int listTop;
    public int listHeight;

    /**
     * Sets up the texts and per-item arrays; the screen starts in state -1, the first startup
     * image. Both per-item arrays are sized to the number of texts so any text index can be a menu
     * item.
     */
    public MenuScreen()
    {
        this.state = -1;
        this.texts = App.loadText("/menu.txt", null, 0, null);
        this.itemDisabled = new byte[this.texts.length];
        this.commandLabels = App.loadText("/commands.txt", null, 0, null);
        this.slideOffsets = new int[this.texts.length];
        // Records the base label's length before the suffix is added; for a 7-character base
        // label, toggling later keeps the first 7 characters.
        this.soundLabelLength = (byte)this.texts[1].length();
        // Item 1 shows the sound setting by appending text 5 when sound is on and text 6 when it
        // is off.
        this.texts[1] = (new StringBuffer()).append(this.texts[1]).append(App.soundOn ? this.texts[5] : this.texts[6]).toString();
        // With 20 pixels per frame, each later button starts two frames after the one above it
        // (see goToState).
        this.slideStep = 20;
    }

    /**
     * Sets the state directly without any list setup; for state 13 it also loads the /fond1
     * background and shows status text 57, and the case then runs into the empty default.
     */
    public final void setState(int newState)
    {
        this.state = (byte)newState;

        switch (newState)
        {
            case 13:
                this.background = GameCanvas.loadImage("/fond1");
                this.statusText = this.texts[57];

            default:
        }
    }

    /**
     * Shows texts first..last as a menu in state 1 with the cursor on selected, which should be an
     * enabled item in that range. The value of first picks the extra setup: 0 loads the title and
     * main-menu background, 39 sets up the hub for the current game mode, 53 swaps the title for
     * the header; other values only change the range. It then refreshes the slot and hub labels
     * and restarts the opening animation of every button in the range.
     */
    public final void goToState(int first, int last, int selected)
    {
        this.state = 1;
        int index;

        switch (first)
        {
            case 0:
                if (this.title == null) this.title = GameCanvas.loadImage("/tit_scr");
                if (this.background == null && this.state == 1) this.background = GameCanvas.loadImage("/fond0");

                // Short screens get a smaller title area; the height compared is the one from the
                // last paint, already reduced by the command strip.
                if (this.screenHeight <= 130)
                    this.headerHeight = 56;
                else
                    this.headerHeight = 80;

                this.statusText = null;
                // Mask 5 shows command labels 0 (left) and 2 (right).
                this.overlayMask = 5;
                break;

            case 39:
                // The hub's header names the game mode: text 16 for mode 0, 17 for mode 1, 18 for
                // mode 2.
                this.statusText = this.texts[16 + App.game.gameMode];

                switch (App.game.gameMode)
                {
                    // In mode 0 every hub item starts enabled; refreshSelection below rechecks
                    // them for the round shown.
                    case 0:
                        for (index = first; index <= last; ++index)
                            this.itemDisabled[index] = 0;

                        break;

                    // In mode 1 the group item 40 and the table item 42 are hidden.
                    case 1:
                        this.itemDisabled[42] = 1;
                        this.itemDisabled[40] = 1;
                }

                if (this.background == null)
                    this.background = GameCanvas.loadImage("/fond1");

                break;

            case 53:
                this.title = null;

                if (this.header == null)
                    this.header = GameCanvas.loadImage("/cabecera");

                // Uses the header image loaded in onStart, so this path needs onStart to have run.
                this.headerHeight = this.header.getHeight();
                this.background = GameCanvas.loadImage("/fond1");
                this.statusText = this.texts[57];
                this.state = 1;
                // Mask 3 shows command labels 0 and 1.
                this.overlayMask = 3;
        }

        if (first == 39)
        {
            this.title = null;
            // The hub shows the header image instead of the title, so the list is centred below
            // the header's height.
            this.headerHeight = this.header.getHeight();
            // the round shown decides which of the hub's items it offers
            this.refreshSelection();
        }

        // Items 28 to 31 show each save slot's mode text, or the empty-slot text when the slot
        // is empty.
        for (index = 28; index <= 31; ++index)
            if (App.game.slotModes[index - 28] == 0)
                this.texts[index] = this.texts[32];
            else
                this.texts[index] = this.texts[15 + App.game.slotModes[index - 28]];

        // cursor is a byte, so selected must fit in one; every index used here does.
        this.firstIndex = first;
        this.lastIndex = last;
        this.cursor = (byte)selected;
        int step = 0;

        // stagger the items so the buttons open one after another
        for (index = first; index <= last; ++index)
        {
            // With slideStep 20 the items get 0, -40, -80 and so on; drawMenuItem adds 20 per
            // paint and draws only once the width is above zero, so each button starts drawing two
            // frames after the one above it.
            this.slideOffsets[index] = -(step * this.slideStep << 1);
            ++step;
        }

        // Rebuilds item 39 as text 45 plus the 1-based round: shownRound 0 shows the prefix
        // followed by 1.
        this.texts[39] = (new StringBuffer()).append(this.texts[45]).append(" ").append(GameData.shownRound + 1).toString();
        // The group is shown as a letter: 0 shows A and 7 shows H.
        char letter = (char)(65 + GameData.shownGroup);
        this.texts[40] = (new StringBuffer()).append(this.texts[46]).append(" ").append(letter).toString();
    }

    /**
     * Called when the screen comes back: clears held keys so a press from before the pause does
     * not act again, and restarts the menu music only while a menu list is shown. It always
     * returns true.
     */
    public final boolean resume()
    {
        GameCanvas.canvas.keyHold = 0;

        if (this.state == 1)
        {
            App.playTrack("menu", -1);
        }

        GameCanvas.canvas.getWidth();
        return true;
    }

    /**
     * Loads the fonts, sprites and images every state draws, and the country names, then sizes
     * button rows from the button image. It has to run before paint and before the goToState paths
     * that read the header image.
     */
    public final void onStart()
    {
        super.onStart();
        this.font = App.createFont();
        this.headFont = new BitmapFont("/font_head.fnt");

        try
        {
            // A failed sprite load is ignored and leaves selectSprites null.
            this.selectSprites = new SpriteSheet().load("/select.s");
        }
        catch (Exception ignored)
        {
        }

        this.header = GameCanvas.loadImage("/cabecera");
        this.commandBar = GameCanvas.loadImage("/command");
        this.gauge = GameCanvas.loadImage("/medidor");
        this.buttons = GameCanvas.loadImage("/botones");
        this.buttonWidth = this.buttons.getWidth();
        // Half the image height: the normal button is on top and the selected one below it.
        this.buttonHeight = this.buttons.getHeight() >> 1;
        this.rowHeight = this.buttonHeight + 2;
        this.countryNames = App.loadText("/pais.txt", null, 0, null);
        // One flag per cell of the 8 by 4 grid.
        this.pickedCells = new byte[32];
    }

    /**
     * Releases both fonts and the sprite sheet, drops every image and the country names, and
     * clears App.cachedData before asking the runtime to collect garbage.
     */
    public final void onStop()
    {
        super.onStop();
        this.font.release();
        App.cachedData = null;
        this.font = null;
        this.headFont.release();
        this.headFont = null;
        this.background = null;
        this.buttons = null;
        this.header = null;
        this.commandBar = null;
        this.gauge = null;
        this.winnerImage = null;
        this.selectSprites.release();
        this.selectSprites = null;
        this.title = null;

        // Clears each name before dropping the array, then System.gc() below asks for the memory
        // to be reclaimed.
        for (int index = this.countryNames.length - 1; index >= 0; --index)
            this.countryNames[index] = null;

        this.countryNames = null;
        System.gc();
    }

    public final void onPause()
    {
        // Pausing only stops the music; the state is kept for when the screen resumes.
        App.stopMusic();
    }

    /**
     * Handles one key press. Entries 12, 13 and 4 of the canvas keyCodes table confirm, entry 14
     * goes back, entries 8 to 11 move the grid cursor in state 8, and 10 and 11 step the round or
     * group on the hub. The whole body runs inside a catch that ignores exceptions, so a failing
     * step leaves the screen in whatever state it had reached.
     */
    public final void handleKey(int keyCode)
    {
        try
        {
            // Item indexes are unique across all lists, so one switch on the cursor covers every
            // menu.
            if (keyCode == GameCanvas.canvas.keyCodes[12] || keyCode == GameCanvas.canvas.keyCodes[13] || keyCode == GameCanvas.canvas.keyCodes[4])
                switch (this.state)
                {
                    case 1:
                        switch (this.cursor)
                        {
                            // Item 0 opens the play list; without a save the range starts at 8, so
                            // item 7 is not offered.
                            case 0:
                                if (App.game.hasSave)
                                    this.goToState(7, 10, 7);
                                else
                                    this.goToState(8, 10, 8);

                                this.overlayMask = 3;
                                break;

                            case 1:
                                App.soundOn = !App.soundOn;
                                // Cuts item 1 back to its base label before adding the new suffix,
                                // so the suffix never piles up across toggles.
                                this.texts[1] = (new StringBuffer()).append(this.texts[1].substring(0, this.soundLabelLength)).append(App.soundOn ? this.texts[5] : this.texts[6]).toString();

                                if (App.soundOn)
                                    App.playTrack("menu", -1);
                                else
                                    App.stopMusic();

                                break;

                            case 2:
                                this.overlayMask = 2;
                                // Item 2 opens help page 0 and item 3 page 1; the status text is
                                // set after openHelp so the dialog's header shows the chosen
                                // item's label.
                                this.openHelp(0);
                                this.statusText = this.texts[this.cursor];
                                break;

                            case 3:
                                this.overlayMask = 2;
                                this.openHelp(1);
                                this.statusText = this.texts[this.cursor];
                                break;

                            case 4:
                            case 56:
                                exitGame();
                                break;

                            case 7:
                                // On a first run item 7 opens the list 53 to 56; otherwise it goes
                                // straight to the hub with the cursor on item 44.
                                if (App.game.isFirstRun)
                                {
                                    this.background = null;
                                    this.goToState(53, 56, 53);
                                }
                                else
                                {
                                    this.background = null;
                                    this.goToState(39, 44, 44);
                                }

                                break;

                            case 8:
                                // Copies the game's current options into the working copies that
                                // the choice lists edit.
                                this.selectedMode = (byte)App.game.modeOption;
                                this.selectedLength = (byte)App.game.lengthOption;
                                this.selectedLevel = (byte)App.game.levelOption;
                                this.selectedDraw = (byte)App.game.drawOption;
                                this.goToState(11, 15, 11);
                                break;

                            case 9:
                                this.savedCursor = this.cursor;
                                this.goToState(28, 31, 28);
                                break;

                            case 10:
                                this.goToState(0, 4, 0);
                                this.overlayMask = 5;
                                break;

                            case 11:
                                // -10 matches no case in update or paint, so a frame drawn during
                                // this setup shows no state-specific content; state becomes 8 once
                                // the grid is ready.
                                this.state = -10;
                                this.statusText = this.texts[33];
                                // Writes the edited options to the game before picking starts.
                                App.game.setOptions(this.selectedMode, this.selectedLevel, this.selectedLength, this.selectedDraw);
                                // The old background is dropped and collection requested before
                                // /fond1 loads, so both images need not be held at once.
                                this.background = null;
                                System.gc();
                                this.background = GameCanvas.loadImage("/fond1");
                                // The grid is 8 cells of 21 pixels, 168 wide, so subtracting 84
                                // from the centre centres it; the extra pixel leaves room for
                                // picked cells drawn one pixel to the left. A 176-pixel screen
                                // gives gridX 5.
                                this.gridX = (this.screenWidth >> 1) - 84 + 1;
                                // Four rows of 15 pixels make 60, placed 2 pixels above the
                                // bottom; a painted height of 193 gives gridY 131.
                                this.gridY = this.screenHeight - 2 - 60;
                                // Keeps item 11 so the back key returns to the options list on the
                                // same row.
                                this.savedCursor = this.cursor;
                                this.cursor = 0;
                                this.pickCount = 0;

                                for (int cell = 0; cell < 32; ++cell)
                                    this.pickedCells[cell] = 0;

                                this.state = 8;

                                return;

                            case 12:
                                this.savedCursor = this.cursor;
                                // Opens the choice list with the current choice highlighted:
                                // selectedMode 2 puts the cursor on item 18.
                                this.goToState(16, 18, 16 + this.selectedMode);
                                break;

                            case 13:
                                this.savedCursor = this.cursor;
                                this.goToState(19, 22, 19 + this.selectedLevel);
                                break;

                            case 14:
                                this.savedCursor = this.cursor;
                                this.goToState(23, 25, 23 + this.selectedLength);
                                break;

                            case 15:
                                this.savedCursor = this.cursor;
                                this.goToState(26, 27, 26 + this.selectedDraw);
                                break;

                            case 16:
                            case 17:
                            case 18:
                                // The choice is the offset into its list: cursor 17 sets mode 1,
                                // and the options list returns with the row saved when the list
                                // opened.
                                this.selectedMode = (byte)(this.cursor - 16);
                                this.goToState(11, 15, this.savedCursor);
                                break;

                            case 19:
                            case 20:
                            case 21:
                            case 22:
                                this.selectedLevel = (byte)(this.cursor - 19);
                                this.goToState(11, 15, this.savedCursor);
                                break;

                            case 23:
                            case 24:
                            case 25:
                                this.selectedLength = (byte)(this.cursor - 23);
                                this.goToState(11, 15, this.savedCursor);
                                break;

                            case 26:
                            case 27:
                                this.selectedDraw = (byte)(this.cursor - 26);
                                this.goToState(11, 15, this.savedCursor);
                                break;

                            case 28:
                            case 29:
                            case 30:
                            case 31:
                                // savedCursor 9 (Load) means the slot list was opened to load a
                                // slot; any other value means it was opened to save into one.
                                if (this.savedCursor == 9)
                                {
                                    if (App.game.slotModes[this.cursor - 28] > 0)
                                    {
                                        // Loading a used slot goes to the hub with the cursor on
                                        // item 44; the old background is dropped so the hub loads
                                        // its own.
                                        App.game.loadFromSlot(this.cursor - 28);
                                        this.background = null;
                                        this.goToState(39, 44, 44);
                                    }
                                    else if (App.game.hasSave)
                                        this.goToState(7, 10, 9);
                                    else
                                        this.goToState(8, 10, 9);
                                }
                                else
                                {
                                    try
                                    {
                                        // Saving returns to the hub with the cursor on item 43; if
                                        // saving throws, the trace is printed and the slot list
                                        // stays on screen.
                                        App.game.saveToSlot(this.cursor - 28);
                                        this.goToState(39, 44, 43);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                break;

                            case 41:
                                // available is the height below the header: for headerHeight 80
                                // and a painted height of 193 it is 113.
                                int available = this.screenHeight - this.headerHeight;
                                this.listHeight = GameData.fixtures[GameData.shownRound].length * 42;
                                // The list is 42 pixels high per entry; a list shorter than the
                                // space below the header is centred in it.
                                this.listTop = this.headerHeight + (available - this.listHeight >> 1);
                                // With 113 pixels free, 2 fixtures (84 pixels) give -29 and the
                                // list sits still at top 94; 4 fixtures (168 pixels) give 55 and
                                // the list scrolls.
                                this.scrollLimit = this.listHeight - available;
                                this.statusText = this.texts[this.cursor];

                                // the list is taller than the screen, so it scrolls
                                if (this.scrollLimit > 0)
                                {
                                    this.listTop = this.headerHeight;
                                    this.scrollDirection = 1;
                                    // A scrolling list starts 24 pixels lower than its resting top
                                    // and moves up one pixel per paint (see drawMatchList).
                                    this.scrollY = -24;
                                }
                                else
                                {
                                    this.scrollDirection = 0;
                                    this.scrollY = 0;
                                }

                                this.state = 9;
                                break;

                            case 42:
                                this.statusText = this.texts[this.cursor];
                                // App.game.perform(5) runs before state 10, whose paint draws
                                // App.game.tableImage.
                                App.game.perform((byte)5);
                                this.state = 10;
                                break;

                            case 43:
                                this.statusText = this.texts[this.cursor];
                                // Saving 43 rather than 9 puts the slot list into save mode.
                                this.savedCursor = this.cursor;
                                this.goToState(28, 31, 28);
                                break;

                            case 44:
                                // While the tournament runs, mode 0 first picks the group to show,
                                // then state 11 previews the user's match; once it is complete the
                                // save is dropped and the winner screen or the loss screen (state
                                // 14) follows.
                                if (!GameData.complete)
                                {
                                    if (App.game.gameMode == 0)
                                    {
                                        // After round 2 the hub shows group 8 instead of a single
                                        // group.
                                        if (GameData.shownRound > 2)
                                            App.game.setShownGroup(8);
                                        else
                                        {
                                            GameData.shownGroup = GameData.userGroup;
                                            App.game.setShownGroup(GameData.shownGroup);
                                        }
                                    }

                                    this.state = 11;
                                }
                                else
                                {
                                    App.game.hasSave = false;

                                    if (GameData.userWon)
                                        this.showWinner();
                                    else
                                        this.state = 14;
                                }

                                break;

                            case 53:
                                GameCanvas.canvas.isKeyDown(App.actionKey);
                                break;

                            case 54:
                                // Starts a new animation in state 12; from then on key presses go
                                // to animation.handleKey.
                                this.animation = new Animation();
                                this.animation.start();
                                this.statusText = this.texts[54];
                                this.state = 12;

                                return;

                            case 55:
                                this.background = null;
                                this.goToState(0, 4, 0);
                                this.overlayMask = 5;
                        }

                        break;

                    case 11:
                        try
                        {
                            // Confirming the match preview runs game action 10; an exception is
                            // printed and the state stays as it was.
                            App.game.perform((byte)10);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        break;

                    case 13:
                        // Confirming a played match: mode 2 returns to the main menu, a complete
                        // tournament returns to the hub, and otherwise lastRound is raised before
                        // action 7 runs and the hub opens with the cursor on item 44.
                        if (App.game.gameMode == 2)
                        {
                            this.background = null;
                            this.goToState(0, 4, 0);
                        }
                        else if (GameData.complete)
                        {
                            this.goToState(39, 44, 44);
                        }
                        else
                        {
                            ++GameData.lastRound;
                            App.game.perform((byte)7);
                            this.goToState(39, 44, 44);
                        }

                        break;

                    case 14:
                    case 15:
                        // Confirming either end screen returns to the main menu, reloading its
                        // background.
                        this.background = null;
                        this.goToState(0, 4, 0);
                }

            // The back key leaves the current list or screen; where it goes depends on the list's
            // first index or the state.
            if (keyCode == GameCanvas.canvas.keyCodes[14])
                switch (this.state)
                {
                    case 1:
                        switch (this.firstIndex)
                        {
                            case 0:
                                // Going back from the main menu exits the application.
                                GameCanvas.canvas.exit(true);
                                break;

                            case 39:
                                // Leaving the hub drops its background, then runs on into the
                                // play-list cases and opens the main menu, whose update reloads
                                // the menu images.
                                this.background = null;
                            case 7:
                            case 8:
                                this.goToState(0, 4, 0);
                                this.overlayMask = 5;
                                break;

                            case 11:
                                // From the options list back to the play list with item 8, which
                                // both play ranges contain.
                                this.goToState(8, 10, 8);
                                break;

                            case 16:
                            case 19:
                            case 23:
                            case 26:
                                // From any choice list back to the options row it was opened from.
                                this.goToState(11, 15, this.savedCursor);
                                break;

                            case 28:
                                // The slot list returns to where it was opened from: the play list
                                // when loading, the hub's item 43 when saving.
                                if (this.savedCursor == 9)
                                {
                                    if (App.game.hasSave)
                                        this.goToState(7, 10, 9);
                                    else
                                        this.goToState(8, 10, 9);
                                }
                                else
                                    this.goToState(39, 44, 43);
                        }

                        break;

                    case 3:
                        this.statusText = null;
                        this.state = 1;
                        break;

                    case 8:
                        // Leaving the grid restores the menu background; firstIndex still holds
                        // the options range, so the options list returns with the cursor on item
                        // 11.
                        this.background = GameCanvas.loadImage("/fond0");
                        this.statusText = null;
                        this.state = 1;
                        this.cursor = this.savedCursor;
                        break;

                    case 9:
                    case 10:
                        // From the match list or the table back to the hub, restoring the mode
                        // text in the header.
                        this.statusText = this.texts[16 + App.game.gameMode];
                        this.state = 1;
                }

            if (this.state == 8)
            {
                // cursor moves over a grid of 8 columns and 4 rows, wrapping at the edges
                if (keyCode == GameCanvas.canvas.keyCodes[11])
                {
                    ++this.cursor;

                    // Moving right from the last column wraps to the row's start: cursor 7 becomes
                    // 8, which is a multiple of 8, so it goes back to 0.
                    if (this.cursor % 8 == 0)
                        this.cursor -= 8;
                }

                if (keyCode == GameCanvas.canvas.keyCodes[10])
                    if (this.cursor % 8 == 0)
                        this.cursor += 7;
                    else
                        --this.cursor;

                if (keyCode == GameCanvas.canvas.keyCodes[8])
                {
                    this.cursor -= 8;

                    // Moving up from the top row wraps to the bottom: cursor 3 becomes -5, then
                    // 27.
                    if (this.cursor < 0)
                        this.cursor += 32;
                }

                if (keyCode == GameCanvas.canvas.keyCodes[9])
                {
                    this.cursor += 8;

                    // Moving down from the bottom row wraps to the top: cursor 29 becomes 37, then
                    // 5.
                    if (this.cursor > 31)
                        this.cursor -= 32;
                }

                if (keyCode == GameCanvas.canvas.keyCodes[12] || keyCode == GameCanvas.canvas.keyCodes[13] || keyCode == GameCanvas.canvas.keyCodes[4])
                {
                    // A cell picked before is ignored, so the same country cannot be picked twice.
                    if (this.pickedCells[this.cursor] == 0)
                    {
                        this.pickedCells[this.cursor] = 1;

                        // addPick gets the cell and the number of picks made so far; a true result
                        // ends picking, a false one counts the pick and waits for another.
                        if (App.game.addPick(this.cursor, this.pickCount))
                        {
                            if (App.game.gameMode == 2)
                            {
                                // In mode 2 the first pick becomes the user's team and the two
                                // picks form the only fixture; action 2 then runs and the match
                                // preview opens.
                                GameData.userTeam = GameData.picks[0];
                                GameData.fixtures = new int[1][1];
                                // The two picks go into the top two bytes of a single
                                // packed entry, masked to 0..255 so a negative byte does not
                                // spread its sign into the upper bits.
                                GameData.fixtures[0][0] = (GameData.picks[0] & 255) << 24 | (GameData.picks[1] & 255) << 16;
                                App.game.perform((byte)2);
                                this.state = 11;
                            }
                            else
                            {
                                // In the other modes state is set back to 1 before action 6 runs,
                                // and the hub opens with the cursor on item 44 even if that action
                                // throws.
                                this.state = 1;

                                try
                                {
                                    App.game.perform((byte)6);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                this.goToState(39, 44, 44);
                            }
                        }
                        else
                            ++this.pickCount;
                    }

                    // Once one pick is made the header switches to text 34 while the second is
                    // chosen.
                    if (this.pickCount == 1)
                        this.statusText = this.texts[34];
                }
            }
            else if (this.state == 1)
            {
                // On the hub left and right only change the round (item 39) or the group (item
                // 40); on other items they do nothing.
                if (keyCode == GameCanvas.canvas.keyCodes[11])
                    switch (this.cursor)
                    {
                        case 39:
                            ++GameData.shownRound;

                            // The round shown wraps through 0..lastRound in both directions.
                            if (GameData.shownRound > GameData.lastRound)
                                GameData.shownRound = 0;

                            this.refreshSelection();
                            break;

                        case 40:
                            // The group wraps through 0..7; 8 is kept for the locked case set in
                            // refreshSelection.
                            App.game.setShownGroup(++GameData.shownGroup > 7 ? 0 : GameData.shownGroup);
                            this.refreshSelection();
                            break;

                        default:
                            return;
                    }
                else if (keyCode == GameCanvas.canvas.keyCodes[10])
                    switch (this.cursor)
                    {
                        case 39:
                            --GameData.shownRound;

                            if (GameData.shownRound < 0)
                                GameData.shownRound = GameData.lastRound;

                            this.refreshSelection();
                            break;

                        case 40:
                            App.game.setShownGroup(--GameData.shownGroup < 0 ? 7 : GameData.shownGroup);
                            this.refreshSelection();
                            break;

                        default:
                            return;
                    }
            }
            else if (this.state == 12) this.animation.handleKey(keyCode);
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Works out which hub items are offered and rebuilds the round and group labels after the
     * shown round or group changes. Errors are printed and whatever was set before them is kept.
     */
    private void refreshSelection()
    {
        try
        {
            if (App.game.gameMode == 0)
            {
                // Past round 2 in mode 0 the group is fixed to 8 and its two menu items are
                // hidden; returning below 3 restores the user's group if 8 was left set.
                if (GameData.shownRound > 2)
                {
                    this.itemDisabled[42] = 1;
                    this.itemDisabled[40] = 1;
                    App.game.setShownGroup(8);
                }
                else
                {
                    this.itemDisabled[42] = 0;
                    this.itemDisabled[40] = 0;

                    if (GameData.shownGroup > 7)
                        GameData.shownGroup = GameData.userGroup;

                    App.game.setShownGroup(GameData.shownGroup);
                }
            }
            else
            {
                // Outside mode 0 the group item 40 and the table item 42 are always hidden.
                this.itemDisabled[42] = 1;
                this.itemDisabled[40] = 1;
            }

            // Item 44 is hidden while an earlier round is being viewed, so only the latest one can
            // be played.
            this.itemDisabled[44] = (byte)(GameData.shownRound < GameData.lastRound ? 1 : 0);
            // Labels follow the same format as in goToState: shownRound 2 shows the round prefix
            // followed by 3.
            this.texts[39] = (new StringBuffer()).append(this.texts[45]).append(" ").append(GameData.shownRound + 1).toString();
            char letter = (char)(65 + GameData.shownGroup);
            this.texts[40] = (new StringBuffer()).append(this.texts[46]).append(" ").append(letter).toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops the music and the sounds before closing the application.
     */
    private static void exitGame()
    {
        App.stopMusic();
        App.stopSounds();
        GameCanvas.canvas.exit(true);
    }

    /**
     * Draws the command strip at the bottom and the labels chosen by overlayMask. Labels 0 and 3
     * sit at x 1 and labels 1 and 2 at the right edge less one pixel, all at the full canvas
     * height: mask 5 shows labels 0 and 2, mask 3 labels 0 and 1, mask 2 only label 1.
     */
    private void drawOverlay(Graphics graphics)
    {
        // Drawn at the screen height, so the bar itself starts below the visible area.
        graphics.drawImage(this.commandBar, this.screenWidth >> 1, this.screenHeight, Graphics.HCENTER | Graphics.TOP);

        if ((this.overlayMask & 1) != 0) this.headFont.drawText(graphics, this.commandLabels[0], 1, GameCanvas.canvas.getHeight(), 32);

        if ((this.overlayMask & 2) != 0) this.headFont.drawText(graphics, this.commandLabels[1], GameCanvas.canvas.getWidth() - 1, GameCanvas.canvas.getHeight(), 34);

        if ((this.overlayMask & 4) != 0) this.headFont.drawText(graphics, this.commandLabels[2], GameCanvas.canvas.getWidth() - 1, GameCanvas.canvas.getHeight(), 34);

        if ((this.overlayMask & 8) != 0) this.headFont.drawText(graphics, this.commandLabels[3], 1, GameCanvas.canvas.getHeight(), 32);
    }

    /**
     * Builds the dialog for help page 0 or page 1 and switches to state 3, where update and paint
     * drive the dialog. Page 0 reads heading lines from /help.txt and interleaves them with the
     * text files /help0.txt to /help3.txt; page 1 shows /about.txt as one block.
     */
    private void openHelp(int page)
    {
        String path = page == 0 ? "/help.txt" : "/about.txt";
        this.state = 3;
        // A new dialog is made on every open, sized to the screen from the last paint.
        this.dialog = new Dialog(this.screenWidth, this.screenHeight, -1);

        if (page == 0)
        {
            this.helpLines = App.loadText(path, null, 0, null);
            TextBlock block = new TextBlock("/help0.txt", this.screenWidth - 10, 0, this.font, false, 0, 0);
            // The first block starts just below the header image.
            this.dialog.addBlock(block, 5, this.header.getHeight());
            // Heading 0 is wrapped to the screen width with an empty line before and after it.
            block = new TextBlock(App.loadText(null, this.font, this.screenWidth, (new StringBuffer()).append("\n").append(this.helpLines[0]).append("\n").toString()), this.screenWidth - 10, 0, this.font, false, 0, 0);
            block.color = 11207941;
            block.alignment = 1;
            this.dialog.addBlock(block, 5, this.dialog.contentY);
            // Headings 1 to 3 alternate with /help1.txt to /help3.txt; each block is placed from
            // the dialog's contentY with one font line added before it.
            block = new TextBlock(this.helpLines, 1, this.screenWidth - 10, 0, this.font, false, 0, 0);
            block.color = 6423042;
            block.alignment = 1;
            this.dialog.addBlock(block, 5, this.dialog.contentY + this.font.lineHeight);
            block = new TextBlock("/help1.txt", this.screenWidth - 10, 0, this.font, false, 0, 0);
            this.dialog.addBlock(block, 5, this.dialog.contentY + this.font.lineHeight);
            block = new TextBlock(this.helpLines, 2, this.screenWidth - 10, 0, this.font, false, 0, 0);
            block.color = 6423042;
            block.alignment = 1;
            this.dialog.addBlock(block, 5, this.dialog.contentY + this.font.lineHeight);
            block = new TextBlock("/help2.txt", this.screenWidth - 10, 0, this.font, false, 0, 0);
            this.dialog.addBlock(block, 5, this.dialog.contentY + this.font.lineHeight);
            block = new TextBlock(this.helpLines, 3, this.screenWidth - 10, 0, this.font, false, 0, 0);
            block.color = 6423042;
            block.alignment = 1;
            this.dialog.addBlock(block, 5, this.dialog.contentY + this.font.lineHeight);
            block = new TextBlock("/help3.txt", this.screenWidth - 10, 0, this.font, false, 0, 0);
            this.dialog.addBlock(block, 5, this.dialog.contentY + this.font.lineHeight);
        }
        else
        {
            TextBlock block = new TextBlock(path, this.screenWidth - 10, 0, this.font, false, 0, 0);
            this.dialog.addBlock(block, 5, this.header.getHeight());
        }
    }

    /**
     * Draws the 32 country flags in 8 columns 21 pixels apart and 4 rows 15 pixels apart, then the
     * cursor frame. An unpicked cell shows its flag; a picked cell shows frame 36 if it holds the
     * first pick and 37 otherwise, one pixel up and to the left.
     */
    private void drawGrid(Graphics graphics)
    {
        int x = this.gridX;
        int y = this.gridY;

        for (int index = 0; index < 32; ++index)
        {
            if (this.pickedCells[index] == 0)
                this.selectSprites.drawFrame(graphics, index + 1, x, y, 0);
            else if (index == GameData.picks[0])
                this.selectSprites.drawFrame(graphics, 36, x - 1, y - 1, 0);
            else
                this.selectSprites.drawFrame(graphics, 37, x - 1, y - 1, 0);

            x += 21;

            if ((index + 1) % 8 == 0)
            {
                x = this.gridX;
                y += 15;
            }
        }

        // The cursor's column is cursor mod 8 and its row cursor / 8: cursor 10 is drawn at gridX
        // + 42, gridY + 15.
        this.selectSprites.drawFrame(graphics, 34, this.gridX + 21 * (this.cursor % 8), this.gridY + 15 * (this.cursor / 8), 0);
    }

    /**
     * Runs once per frame, synchronized with paint so both see the same state. It counts down the
     * startup images, runs first-pass setup, blinking and held-key repeat on menus, updates the
     * help dialog, and ends the timed exit.
     */
    public final synchronized void update()
    {
        switch (this.state)
        {
            case 0:
                if (this.background == null)
                {
                    // If the splash image cannot be loaded the timer is zeroed so the main menu
                    // opens on this same update.
                    this.background = GameCanvas.loadImage("/splash");

                    if (this.background == null)
                        this.startupTimer = 0;
                }

                // Starting from 20, the check sees 20 down to 0, so the splash stays for 21
                // updates.
                if (this.startupTimer-- == 0)
                {
                    this.background = null;
                    this.goToState(0, 4, 0);
                    // goToState already set state 1 and mask 5; setting them again here keeps the
                    // main menu's values.
                    this.state = 1;
                    this.overlayMask = 5;

                    return;
                }

                break;

            case 1:
                if (this.background == null)
                {
                    // State is 1 in this case, so the menu background /fond0 is loaded, and the
                    // title with it.
                    if (this.state < 8) this.background = GameCanvas.loadImage("/fond0");
                    else this.background = GameCanvas.loadImage("/fond1");

                    this.title = GameCanvas.loadImage("/tit_scr");
                }

                if (this.layoutY == 0)
                {
                    // First pass only: sets the layout centre, starts the menu music and sets flag
                    // bit 2 when there is no saved game.
                    this.centerY = GameCanvas.canvas.getHeight() >> 1;
                    this.layoutY = this.centerY - 20;
                    App.playTrack("menu", -1);

                    if (App.savedGame == null)
                        this.flags |= 2;
                }

                // Reversing at either end keeps the counter between -2 and 2: 0, 1, 2, 1, 0, -1,
                // -2, -1, 0.
                if (this.blinkCounter == 2 || this.blinkCounter == -2) this.blinkDirection = (byte)-this.blinkDirection;

                this.blinkCounter += this.blinkDirection;

                // held up/down keys repeat every few frames, skipping disabled items
                if (GameCanvas.canvas.isKeyDown(8))
                {
                    // The counter is 0 when a key is first held, so the cursor moves on the first
                    // frame and then once every 5 frames while the key stays down.
                    if (--this.repeatCounter < 0)
                    {
                        this.repeatCounter = 4;

                        // Moving up from the first item wraps to the last; the loop only stops on
                        // an enabled item, so each range needs at least one.
                        do if (--this.cursor < this.firstIndex) this.cursor = (byte)this.lastIndex;
                        while (this.itemDisabled[this.cursor] == 1);

                        return;
                    }
                }
                else if (GameCanvas.canvas.isKeyDown(9))
                {
                    if (--this.repeatCounter < 0)
                    {
                        this.repeatCounter = 4;

                        do if (++this.cursor > this.lastIndex) this.cursor = (byte)this.firstIndex;
                        while (this.itemDisabled[this.cursor] == 1);

                        return;
                    }
                }
                else this.repeatCounter = 0;

                break;

            case 3:
            case 5:
                try
                {
                    // States 3 and 5 update the dialog; an exception is printed and the case runs
                    // on to the break.
                    this.dialog.update();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            case 2:
            case 4:
            case 6:
            default:
                break;

            case 7:
                // State 7 closes the application two seconds after startTime.
                if (System.currentTimeMillis() - this.startTime > 2000L)
                {
                    GameCanvas.canvas.exit(true);

                    return;
                }

                break;

            case -1:
                if (this.background == null)
                {
                    try
                    {
                        // An exception while loading the first startup image is ignored; with no
                        // image the timer is zeroed so the splash state starts on this same
                        // update.
                        this.background = GameCanvas.loadImage("/operador");
                    }
                    catch (Exception ignored)
                    {
                    }

                    if (this.background == null)
                        this.startupTimer = 0;
                }

                // Starting from 20, this image also stays for 21 updates; the timer is then reset
                // to 20 for the splash.
                if (this.startupTimer-- <= 0)
                {
                    this.background = null;
                    this.state = 0;
                    this.startupTimer = 20;

                    return;
                }
        }
    }

    /**
     * Redraws the whole screen for the current state. It first refreshes the size, takes 15 pixels
     * off the height for the command strip whenever a label mask is set, and clips to the
     * remaining area; after the state's drawing it widens the clip again to draw the strip.
     * Drawing errors are ignored, so the strip is drawn even when the state's drawing fails.
     */
    public final synchronized void paint(Graphics graphics)
    {
        this.screenWidth = GameCanvas.canvas.getWidth();
        this.screenHeight = GameCanvas.canvas.getHeight();

        if (this.overlayMask != 0) this.screenHeight -= 15;

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

        try
        {
            switch (this.state)
            {
                case -1:
                case 0:
                    // Both startup states fill the whole canvas, strip included, and centre their
                    // image in it.
                    graphics.setColor(16776960);
                    graphics.fillRect(0, 0, GameCanvas.canvas.getWidth(), GameCanvas.canvas.getHeight());

                    if (this.background != null)
                        drawCentered(this.background, graphics);

                    break;

                case 1:
                    this.drawBackground(graphics);

                    if (this.title != null)
                        graphics.drawImage(this.title, this.screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);

                    // Centres the list between the header and the bottom: headerHeight 80, height
                    // 193 and 5 items of row height 22 give (80 + 193 - 88) >> 1 = 92 for the
                    // first item, with the last at 180.
                    int y = this.headerHeight + this.screenHeight - (this.lastIndex - this.firstIndex) * this.rowHeight >> 1;

                    for (int index = this.firstIndex; index <= this.lastIndex; ++index)
                        if (this.itemDisabled[index] == 0)
                        {
                            this.drawMenuItem(graphics, index, this.screenWidth >> 1, y, index == this.cursor, this.font);
                            y += this.rowHeight;
                        }

                    // drawMenuItem narrows the clip to each button, so the full area is restored
                    // before the header is drawn.
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);

                    // The main menu clears its status text, so the title shows there instead of
                    // the header.
                    if (this.statusText != null)
                        this.drawHeader(graphics);

                    break;

                case 3:
                    this.drawBackground(graphics);
                    this.dialog.paint(graphics);
                    this.drawHeader(graphics);
                    break;

                case 8:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    this.drawHeader(graphics);
                    this.drawGrid(graphics);

                    if (this.pickCount == 0)
                        this.drawTeam(graphics, this.cursor, this.screenWidth - 60 >> 1, this.gridY - 86);
                    else
                    {
                        // After the first pick that team's panel is centred on the left quarter
                        // and the cursor's on the right quarter: 176 pixels give x 14 and 102.
                        this.drawTeam(graphics, GameData.picks[0], (this.screenWidth >> 2) - 30, this.gridY - 86);
                        this.drawTeam(graphics, this.cursor, (this.screenWidth >> 2) - 30 + (this.screenWidth >> 1), this.gridY - 86);
                        this.selectSprites.drawFrame(graphics, 35, this.screenWidth >> 1, this.gridY, 0);
                    }

                    break;

                case 9:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    this.drawHeader(graphics);
                    // Scores are shown only for rounds before the last one, or for any round once
                    // the tournament is complete.
                    this.drawMatchList(graphics, this.listTop, this.listHeight, GameData.shownRound, GameData.shownRound < GameData.lastRound || GameData.complete);
                    break;

                case 10:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    this.drawHeader(graphics);
                    // Centres the table image vertically between the header and the bottom of the
                    // visible area.
                    graphics.drawImage(App.game.tableImage, this.screenWidth >> 1, this.headerHeight + this.screenHeight - App.game.tableImage.getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                    break;

                case 11:
                    try
                    {
                        graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                        this.drawHeader(graphics);
                        // The match block is 150 pixels wide, centred, with its first row placed
                        // around the middle of the area below the header; state 13 draws the same
                        // block with scores.
                        this.drawMatch(graphics, App.game.userMatch(), this.screenWidth - 150 >> 1, this.headerHeight + this.screenHeight - 18 >> 1, false, 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;

                case 12:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    this.drawHeader(graphics);
                    this.animation.draw(graphics);
                    break;

                case 13:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    this.drawHeader(graphics);
                    this.drawMatch(graphics, App.game.userMatch(), this.screenWidth - 150 >> 1, this.headerHeight + this.screenHeight - 18 >> 1, true, 0);
                    break;

                case 14:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    this.font.drawText(graphics, this.texts[58], this.screenWidth >> 1, this.screenHeight >> 1, 1);
                    break;

                case 15:
                    graphics.drawImage(this.background, this.screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                    drawCentered(this.winnerImage, graphics);
                    this.drawHeader(graphics);
            }
        }
        catch (Exception ignored)
        {
        }

        if (this.overlayMask != 0)
        {
            // Widens the clip by the 15 pixels taken off above so the strip at the bottom can be
            // drawn.
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight + 15);
            this.drawOverlay(graphics);
        }
    }

    /**
     * Loads the cup image and switches to state 15, which draws it centred under header text 59.
     */
    public final void showWinner()
    {
        this.winnerImage = GameCanvas.loadImage("/copa");
        this.statusText = this.texts[59];
        this.state = 15;
    }

    /**
     * Fills the visible area with a flat colour and places the background so its bottom edge meets
     * the bottom of that area.
     */
    private void drawBackground(Graphics graphics)
    {
        int height = this.background.getHeight();
        graphics.setColor(1444354);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.drawImage(this.background, this.screenWidth >> 1, this.screenHeight - height, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Draws a 60 by 80 panel with a 1-pixel black border outside it, four labelled stat gauges 20
     * pixels apart starting 10 pixels below the top, and the country name at the panel's top
     * centre. team indexes both the stat bytes and countryNames.
     */
    private void drawTeam(Graphics graphics, int team, int x, int y)
    {
        graphics.setColor(7155458);
        graphics.fillRect(x, y, 60, 80);
        graphics.setColor(0);
        graphics.fillRect(x, y - 1, 60, 1);
        graphics.fillRect(x, y + 80, 60, 1);
        graphics.fillRect(x - 1, y, 1, 80);
        graphics.fillRect(x + 60, y, 1, 80);
        int rowY = y + 10;
        int gaugeX = x + (60 - this.gauge.getWidth() >> 1);
        // Each team uses two stat bytes, so the byte index is team times two.
        int statIndex = team << 1;
        graphics.setColor(0);
        int barRight = gaugeX + 54;
        int barY = rowY + 2;
        // four stats packed as nibbles in two bytes
        int[] stats = new int[4];
        // The first byte holds stats 0 (low nibble) and 1 (high nibble), the next byte stats 2 and
        // 3.
        stats[0] = App.game.stats[statIndex] & 15;
        stats[1] = (App.game.stats[statIndex] & 240) >> 4;
        ++statIndex;
        stats[2] = App.game.stats[statIndex] & 15;
        stats[3] = (App.game.stats[statIndex] & 240) >> 4;

        for (int index = 0; index < 4; ++index)
        {
            this.font.drawText(graphics, this.texts[35 + index], gaugeX, rowY, 32);
            // A black bar covers the right part of the gauge; higher stats leave more visible:
            // stat 10 covers nothing, stat 4 covers 6 * 52 / 10 = 31 pixels, stat 0 all 52.
            int barWidth = (10 - stats[index]) * 52 / 10;
            graphics.drawImage(this.gauge, gaugeX, rowY, 0);
            graphics.fillRect(barRight - barWidth, barY, barWidth, 5);
            rowY += 20;
            barY += 20;
        }

        this.font.drawText(graphics, this.countryNames[team], x + 30, y, 33);
    }

    /**
     * Draws the header image at the top-left and the status text over it at (5, 14); callers check
     * statusText where it may be null.
     */
    private void drawHeader(Graphics graphics)
    {
        graphics.drawImage(this.header, 0, 0, 0);
        this.font.drawText(graphics, this.statusText, 5, 14, 16);
    }

    /**
     * Draws one menu button centred at (centerX, centerY) and moves its opening animation on one
     * step. While opening, the button is drawn at its current width from both ends and the label
     * is clipped to that width; once at full width it is drawn whole, with the selected label
     * between arrow marks.
     */
    private void drawMenuItem(Graphics graphics, int index, int centerX, int centerY, boolean selected, BitmapFont textFont)
    {
        int width = this.slideOffsets[index];
        int left = centerX - (width >> 1);
        int top = centerY - (this.buttonHeight >> 1);

        // the button opens from its center until it reaches full width
        if (width < this.buttonWidth)
        {
            if (width > 0)
            {
                // The left half is drawn from the image's left edge and the right half is anchored
                // at its right edge, so a narrow button shows both rounded ends.
                graphics.setClip(left, top, width >> 1, this.buttonHeight);
                // A selected button shifts the image up one button height, so the lower half (the
                // selected look) falls inside the clip.
                graphics.drawImage(this.buttons, left, top - (selected ? this.buttonHeight : 0), 0);
                graphics.setClip(left + (width >> 1), top, width >> 1, this.buttonHeight);
                graphics.drawImage(this.buttons, left + width, top - (selected ? this.buttonHeight : 0), Graphics.RIGHT | Graphics.TOP);
                graphics.setClip(left, top, width, this.buttonHeight);
                // The label is clipped to the current width, so it is revealed as the button
                // opens.
                textFont.drawText(graphics, this.texts[index], centerX, centerY, 17);
            }

            // The width grows even while it is zero or below, so a delayed button counts up to its
            // start: -40 becomes -20, 0, then 20 and is drawn.
            this.slideOffsets[index] += this.slideStep;

            // Clamping to the button width moves the item to the full-width branch on the next
            // paint.
            if (this.slideOffsets[index] > this.buttonWidth)
                this.slideOffsets[index] = this.buttonWidth;
        }
        else
        {
            // At full width the clip is the whole button, cutting off the other half of the
            // two-state image.
            graphics.setClip(left, top, width, this.buttonHeight);
            graphics.drawImage(this.buttons, left, top - (selected ? this.buttonHeight : 0), 0);

            if (selected)
                textFont.drawText(graphics, (new StringBuffer()).append("< ").append(this.texts[index]).append(" >").toString(), centerX, centerY, 17);
            else
                textFont.drawText(graphics, this.texts[index], centerX, centerY, 17);
        }
    }

    /**
     * Centres the image on the full canvas, command strip included.
     */
    private static void drawCentered(Image image, Graphics graphics)
    {
        graphics.drawImage(image, GameCanvas.canvas.getWidth() - image.getWidth() >> 1, GameCanvas.canvas.getHeight() - image.getHeight() >> 1, 0);
    }

    /**
     * Unpacks one fixture of the shown round into the shared GameData.matchParts buffer and draws
     * its two countries on rows 18 pixels apart: a flag on a black box, the name 30 pixels right
     * and, when showScores is set, the score at x + 150. marked 1 or 2 puts a star after the first
     * or second country's score; 0 marks none.
     */
    private void drawMatch(Graphics graphics, int match, int x, int y, boolean showScores, int marked)
    {
        GameData.unpackMatch(GameData.matchParts, GameData.shownRound, match);
        graphics.setColor(0);

        for (int index = 0; index < 2; ++index)
        {
            byte code = GameData.matchParts[index];
            // The black box is one pixel wider than the flag on each side, framing it.
            graphics.fillRect(x - 1, y - 8, 22, 16);
            this.selectSprites.drawFrame(graphics, code + 1, x, y - 7, 0);
            this.font.drawText(graphics, this.countryNames[code], x + 30, y, 16);

            if (showScores)
            {
                // matchParts indices 0-1 hold the two country codes and 2-3 their scores.
                this.font.drawText(graphics, String.valueOf(GameData.matchParts[index + 2]), x + 150, y, 18);

                if (marked == index + 1)
                    this.font.drawText(graphics, " *", x + 150, y, 16);
            }

            y += 18;
        }
    }

    /**
     * Draws every fixture of the shown round from top upward by scrollY, with a two-line separator
     * between entries, then moves the scroll one step. Each entry but the last takes 18 + 12 - 1 +
     * 12 = 41 pixels; the last takes 18.
     */
    private void drawMatchList(Graphics graphics, int top, int height, byte round, boolean showScores)
    {
        byte count = (byte)GameData.fixtures[GameData.shownRound].length;
        // Subtracting the scroll moves the list up as scrollY grows; a scrollY of -24 starts it 24
        // pixels lower.
        top -= this.scrollY;
        int x = this.screenWidth - 150 >> 1;
        byte marked = 0;

        for (int index = 0; index < count; ++index)
        {
            if (GameData.results != null)
            {
                // In mode 0 each fixture's mark comes from the shown round; in other modes only
                // odd rounds are looked up, under round / 2, and even rounds leave every mark at
                // 0.
                if (App.game.mode == 0)
                    marked = GameData.result(GameData.shownRound, index);
                else if ((round & 1) != 0)
                    marked = GameData.result(round >> 1, index);
            }

            this.drawMatch(graphics, index, x, top, showScores, marked);
            top += 18;

            if (index < count - 1)
            {
                top += 12;
                // The first separator line uses the current colour and the second, one pixel
                // higher, a fixed colour; the next drawMatch sets black again.
                graphics.drawLine(x, top, x + 150, top);
                --top;
                graphics.setColor(16776960);
                graphics.drawLine(x, top, x + 150, top);
                top += 12;
            }
        }

        this.scrollY += this.scrollDirection;

        // Reverses at either end so the list moves back and forth: with scrollLimit 55 it runs up
        // from -24 to 56, then down to -12, then up again. A list that fits keeps direction 0 and
        // never moves.
        if (this.scrollDirection > 0 && this.scrollY > this.scrollLimit || this.scrollDirection < 0 && this.scrollY <= -12) this.scrollDirection = -this.scrollDirection;
    }

    /**
     * Clears held keys and sets the canvas's paused flag to the opposite of running.
     */
    public final void setRunning(boolean running)
    {
        GameCanvas.canvas.keyHold = 0;
        GameCanvas.canvas.paused = !running;
    }
}
