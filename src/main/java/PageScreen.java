/*
 * Drives a menu screen whose pages are read on demand from the resource stream "m". The
 * constructor reads the page count and header, and loadScreen seeks to a page record and reads its
 * mode and two page links. On the next update, buildScreen keeps reading the same stream to fill
 * ListMenu, the entry table, option labels and slot links. Key presses only queue flags and
 * deltas; update consumes them, and applyActions turns an entry's flag byte into page loads,
 * setting changes and a pending state that enter later hands to RecordStorage.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageScreen implements GameView {
	private static int[] header; 
	/**
	 * One row per visible entry: 0 entry or setting id, 1 target page, 2 action flags, 3 option
	 * count, 4 first label index, 5 link byte count, 6 first link index, 7 hide state.
	 */
	private static int[][] entries;
	private static String[] labels;
	/**
	 * Flat run of setting id and value pairs for each entry, walked two at a time by action bit 5.
	 */
	private static int[] links;
	private static int entryCount;
	private static int startPage; 
	private static int backPage;
	private static int mode;
	
	/**
	 * Shared by loadScreen and buildScreen: loadScreen leaves it just past the page's two links,
	 * so buildScreen must be the next reader.
	 */
	private static DataInputStream reader;
	
	private static boolean needsLoad;
	private static boolean selectPressed;
	private static boolean commandPending;
	private static int moveDelta; 
	private static int scrollDelta; 
	private static SoftkeyCanvas host; 
	private static Command[] commands; 
	private static boolean dirty;
	/**
	 * Screen state chosen by loadScreen or applyActions, held until enter stores it while dirty is
	 * set.
	 */
	private static int pendingState;
	private StringBuffer textBuffer = new StringBuffer();

	public PageScreen(SoftkeyCanvas parent) {
		try {
			host = parent;
			// read the header that follows the screen offset table
			reader = new DataInputStream(getClass().getResourceAsStream("m"));
			header = new int[9];
			int count = readValue(2);
			// skip the screen offset table
			readValue(-count*2);
			for (int i=0; i<9; i++) header[i] = readValue(4);
			reader.close();
			reader = null;
			
			// One remembered cursor row per page, indexed by page number minus one.
			RecordStorage.pageRows = new int[count];
			loadScreen(1);
		} catch (Exception e) { }
	}

	public final int[] getHeader() {
		return header;
	}
	
	public final void open(int newMode, int count, Command[] cmds) { 
		mode = newMode; entryCount = count;
		// reset the cursor
		RecordStorage.index = 0; commands = cmds;
		if (commands != null) refreshCommands();
	}

	public final void loadScreen(int pageNo) {
		if (pageNo == 23) {
			// page 23 exits instead of loading a page
			applyActions(2);
			return;
		}
		reader = new DataInputStream(getClass().getResourceAsStream("m"));
		// seek to the screen's offset and read its definition
		readValue(-(pageNo*2-1));
		readValue(-readValue(3));
		mode = readValue(2);
		// if the screen has branch-flags attach (condition objects)
		if (mode == 7) {
			// read-in a flag and index and jump to the requested screen
			readValue(2);
			// skip ahead by the stored slot value
			readValue(-RecordStorage.getSetting(readValue(2)));
			// The target is loaded recursively on a fresh stream, so one branch page can lead to
			// another.
			loadScreen(readValue(2));
		} else {
			// if a screen doesn't have flag attach, continue to read
			// standard run...
			startPage = readValue(2);
			backPage = readValue(2);
			switch(mode) {
			// Modes 4 to 6 only select a screen state; every other mode defers list building to
			// the next update through needsLoad.
			case 4: pendingState = 1; break; case 5: pendingState = 2; break; case 6: pendingState = 3; break;
				default: pendingState = 0; needsLoad = true; break;
			}
			// if the state has changed, mark it for flushing
			if (RecordStorage.getScreen() != pendingState) dirty = true;
			RecordStorage.setPage(pageNo);
		}
		// The outgoing page's soft keys are removed here; buildScreen installs the new page's
		// commands.
		if (commands != null) {
			for (int i=0;i<commands.length; i++) {
				if (commands[i]==null) continue; host.removeSoftKey(commands[i]);
			}
		}
		commands = null;
	}

	// build the list from the current screen definition
	private void buildScreen() {
		int type = readValue(2);
		int textId = readValue(3); 
		int imageId, index, idx, strIdx, s2Idx, s3Idx, hideState, n, i;
		Image image; String text;
		entries = new int[1][8];

		if (mode == 2) {
			ListMenu.setup(20, 20, GameMIDlet.screenWidth-40, GameMIDlet.screenHeight-40, 255, type, new int[]{-1,-1,-1});
			ListMenu.setTitle(ImageLoader.loadText(textId));
			return;
		}

		imageId = readValue(4);
		image = ImageLoader.loadImage(imageId); text = ImageLoader.loadText(textId);
		// A nonzero signed byte suppresses the title text.
		if (readValue(1) != 0) text = null;
		idx = readValue(2); commands = new Command[idx];

		for (int i1=0; i1<idx; i1++) {
			// Each command is a short text id plus an unsigned byte command type, with priority 1.
			commands[i1] = new Command(ImageLoader.loadText(readValue(3)), readValue(2),1);
		}

		if (mode == 0) {
			entryCount = 0;
			// Page 16 lists the language names instead of reading entries, starting the cursor at
			// the row kept in setting 2.
			if (RecordStorage.getPage() == 16) {
				String[] labels = ImageLoader.getLanguageNames();
				entries = new int[labels.length][8];
				ListMenu.setItems(labels.length,image,ImageLoader.loadText(textId),type,0,0,-1,-1,null);
				
				for (int i2=0; i2<labels.length; i2++) {
					ListMenu.addItem(i2,null, labels[i2], 0);
					entryCount++;
				}
				RecordStorage.index = RecordStorage.getSetting(2);
				ListMenu.moveCursor(0);
			} else {
				idx = readValue(2); ListMenu.setItems(idx,image,text,type,0,0,-1,-1,null);
				entries = new int[idx][8];
				labels = new String[readValue(2)]; links = new int[readValue(2)];

				strIdx=0; s2Idx=0;
				for (n=0; n<idx; n++) {
					index = readValue(2);
					// A zero flag keeps the entry visible; otherwise RecordStorage supplies its
					// state, and state 1 hides it.
					if ((hideState = readValue(2)) != 0) hideState = RecordStorage.getEntryState(index);
					entries[entryCount][7] = hideState;
					// if the entry is not hidden
					if (hideState != 1) {
						// read-in the data
						entries[entryCount][0] = index; 
						text = ImageLoader.loadText(readValue(3)); 
						image = ImageLoader.loadImage(readValue(4));
						entries[entryCount][1] = readValue(2); entries[entryCount][2] = readValue(2);
						s3Idx = readValue(2); entries[entryCount][3] = s3Idx; entries[entryCount][4] = strIdx;
						// if the entry has selectable options
						if (s3Idx > 0) {
							entries[entryCount][0] = readValue(2); 
							// The stored setting picks which option label is shown: with strIdx 4
							// and setting 1 the entry shows labels[5].
							int selectedLabel = strIdx + RecordStorage.getSetting(entries[entryCount][0]);
							// build the option labels
							for (int i1=0; i1<s3Idx; i1++) {
								labels[strIdx] = text + " [" + ImageLoader.loadText(readValue(3)) + "]"; 
								strIdx++;
							}
							text = labels[selectedLabel];
						}
						s3Idx = readValue(2); entries[entryCount][5] = s3Idx; entries[entryCount][6] = s2Idx;
						if (s3Idx > 0) {
							for (i=0;i<s3Idx;i++) {
								links[s2Idx] = readValue(2); 
								s2Idx++;
							}
						}
						ListMenu.addItem(entryCount, image, text, hideState);
						entryCount++;
					} else {
						// compensate for the missing elements by skipping some bytes 
						// as details concerning an unshown element in the final menu-setup
						readValue(-8); 
						s3Idx = readValue(2);
						// With 3 options this skips three 2-byte label ids plus the one-byte
						// setting id, 7 bytes; with none it skips nothing.
						readValue(-((s3Idx*2)+Math.min(1,s3Idx)));
						// Then one byte per link, as counted.
						readValue(-readValue(2));
					}
				}
			}
		} else {
			String subtitle = null;
			if (mode == 1) subtitle = ImageLoader.loadText(readValue(3));
			entries[0][7] = 0;
			// Non-list pages keep a single entry whose target is the page's start link.
			entries[0][1] = startPage; entries[0][2] = readValue(2);
			s3Idx = readValue(2);
			entries[0][5] = s3Idx;

			links = new int[s3Idx*2];
			for (i=0; i<s3Idx; i++) {
				links[i] = readValue(2);
			}
			ListMenu.setItems(image,text,type,0,0,-1,-1,null);
			ListMenu.setTitle(subtitle);
		}
		try { reader.close(); } catch (Exception e) { }

		// Restores the cursor row this page last had.
		reader = null; RecordStorage.index = RecordStorage.pageRows[RecordStorage.getPage()-1]; 
		refreshCommands(); ListMenu.moveCursor(0);
	}

	private void refreshCommands() {
		for (int i=0; i<commands.length; i++) {
			host.removeSoftKey(commands[i]);
			// In mode 3 the BACK command stays off the soft keys while textBuffer holds text.
			if (mode != 3 || textBuffer.length() == 0 || commands[i].getCommandType() != Command.BACK) {
				host.setSoftKey(commands[i], null);
			}
		}
	}

	// apply each action bit set in flags, highest bit first
	private void applyActions(int flags){
		// Bits run from 7 down and each handled bit is subtracted, so flags >= power tests exactly
		// that bit. For flags 33 the slot links (bit 5) are stored before the target page loads
		// (bit 0). Bits 3, 4, 6 and 7 are consumed with no effect.
		int bit = 7;
		int power;
		int j, target, option, link, linkCount, next;
		while (bit >= 0) {
			power = 1;
			for (j=0; j<bit; j++) power <<= 1;
			if (flags >= power) {
				switch (bit) {
				case 0:
					// Clears the target page's remembered row so it opens at its first entry.
					target = entries[RecordStorage.index][1]; RecordStorage.pageRows[target-1] = 0;
					loadScreen(target);
					break;
				case 1: 
					// Update game state
					pendingState = 4; dirty = true;
					break;
				case 2:
					// cycle the selected entry's option
					next = RecordStorage.getSetting(entries[RecordStorage.index][0]) + scrollDelta;
					// Java's % keeps the sign, so a negative result wraps to the last option: with
					// 3 options, setting 0 and scrollDelta -1 give 2, while setting 2 and +1 give
					// 0.
					if ((option = next % entries[RecordStorage.index][3]) < 0) option = entries[RecordStorage.index][3]-1;
					RecordStorage.setSetting(entries[RecordStorage.index][0],option);
					ListMenu.addItem(RecordStorage.index, null, labels[entries[RecordStorage.index][4] + option], 0);
					ListMenu.moveCursor(0);
					break;
				case 5:
					// apply the entry's slot assignments
					linkCount = entries[RecordStorage.index][5];
					link = entries[RecordStorage.index][6];
					// linkCount counts bytes, so each step stores one setting id with its value.
					for (j=0; j < linkCount; j+=2) {
						RecordStorage.setSetting(links[link+j], links[link+j+1]);
					}
					break;
				}
				flags -= power;
			}
			bit--;
		}
	}

	public final void handleSoftKey(int softKeyIndex){
		// Resets the stored screen state to 0, then soft key 1 follows the start page and soft key
		// 2 the back page.
		RecordStorage.setScreen(0);
			switch(softKeyIndex) {
			case 1: loadScreen(startPage); break;
			case 2: loadScreen(backPage); break;
			}
	}

	public final void enter() { 
		// The list is flushed and the pending state stored once per change.
		if (dirty) { ListMenu.flush(); RecordStorage.setScreen(pendingState); dirty = false; }
	}

	public final void leave() { }

	public final void update(int frameTime, int elapsed) {
		if (needsLoad) {
			// Building drops all queued input, so keys pressed during the previous page are
			// discarded.
			buildScreen(); needsLoad = false; moveDelta = 0; scrollDelta = 0; selectPressed = false;
		}
		if (moveDelta != 0) {
			if (mode == 0) {
				// mode 0: move the cursor within the entries
				if (RecordStorage.index+moveDelta >= 0 && RecordStorage.index+moveDelta < entryCount) {
					RecordStorage.index += moveDelta; ListMenu.moveCursor(moveDelta);
					RecordStorage.pageRows[RecordStorage.getPage()-1] = RecordStorage.index;
				}
			} else if (mode == 2 && moveDelta == 1 && ListMenu.isAtEnd()) {
				// mode 2: leave the page once the list reaches its end
				ListMenu.flush(); loadScreen(backPage);
			} else ListMenu.moveCursor(moveDelta);
			moveDelta = 0;
		}
		
		if (scrollDelta != 0) {
			// Left and right only cycle options on a visible entry whose flags are exactly 4.
			if (mode == 0 && entries[RecordStorage.index][2] == 4 && entries[RecordStorage.index][7] == 0) {
				applyActions(4);
			}
			scrollDelta = 0;
		}
		if (selectPressed) {
			selectPressed = false;
			if (mode == 2) {
				ListMenu.flush();loadScreen(backPage);
			} else {
				// Selecting on page 16 stores the chosen language row in setting 2 and moves to
				// the start page.
				if (RecordStorage.getPage() == 16) {
					RecordStorage.setSetting(2, RecordStorage.index);
					ListMenu.flush(); loadScreen(startPage);
				} else if (entries[RecordStorage.index][7] == 0) {
					if (entries[RecordStorage.index][2] == 4) {
						// Selecting an option-only entry advances its option by one, as a right
						// press would.
						scrollDelta = 1;
						applyActions(entries[RecordStorage.index][2]);
						scrollDelta = 0;
					} else applyActions(entries[RecordStorage.index][2]);
				}
			}
		}
		if (commandPending) { 
			loadScreen(backPage); commandPending = false;
		}
	}

	public final void paint(Graphics g, boolean repainting) {
		ListMenu.paint(g);
	}

	public final void handleKey(int keyCode, int gameAction) {
		// Keys only queue input; update acts on it in the next frame.
		if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) moveDelta = -1;
		else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) moveDelta = 1;
		else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) selectPressed = true;
		else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) scrollDelta = -1;
		else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) scrollDelta = 1;
	}

	public final void releaseKey(int keyCode, int gameAction) {
		
	}

	public final void command(Command cmd) {
		switch (cmd.getCommandType()) {
		case Command.BACK:
			// BACK is honoured only in modes 0, 1 and 3, and update performs it.
			if (mode == 0 || mode == 1 || mode == 3) {
				commandPending = true;
			}
			break;
		case Command.CANCEL:
			break;
		case Command.OK:
			selectPressed = true;
			break;
		case Command.EXIT:
			// EXIT sets action bit 1, queueing state 4 for the next enter, as page 23 does.
			applyActions(2);
			break;
		}
	}

	// reads a value of the given size code, or skips -size bytes for negative sizes
	private static int readValue(int size) {
		// Size 1 reads a signed byte, 2 an unsigned byte, 3 a signed short and 4 an int; any read
		// failure yields 0.
		int n = 0;
		try {
			switch (size) {
			case 1: n = reader.readByte(); break;
			case 2: n = reader.readUnsignedByte(); break;
			case 3: n = reader.readShort(); break;
			case 4: n = reader.readInt(); break;
			default: reader.skipBytes(-size); break;
			}
		} catch (Exception e) { }
		return n;
	}
}
