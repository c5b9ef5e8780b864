import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers over Component nodes, plus shared state. Each Locked flag and paused2, when set,
 * makes the methods that test it return early with false, 0 or null.
 */
public final class CityEngine {
    public static Component currentNode;
    public static boolean tilesLocked;
    public static boolean ready = true;
    public static simcitysocieties midlet;
    public static Screen screen;
    public static boolean panelLocked;
    public static int[] intTable;
    public static boolean refreshLocked;
    public static Component activeNode;
    public static boolean pending;
    public static Component screenNode;
    public static boolean inputLocked;
    public static boolean quietMode;
    public static Object shared;
    public static boolean scalingLocked;
    public static boolean paused2;
    public static boolean altMode;
    public static boolean scanLocked;
    public static simcitysocieties app;
    public static boolean releaseLocked;
    public static short[] shortTable;
    public static boolean countLocked;
    public static boolean resetLocked;

    // Linear congruential step on the seed kept in the current node; returns a value in [low, high].
    public static short nextRandom(short low, short high) {
        // Equal bounds return without advancing the seed, so they consume no step of the sequence.
        if (high == low) {
            return low;
        }
        // The seed lives in counter 0 of the current node, and int overflow wraps it modulo 2^32,
        // so every call advances one shared sequence.
        int seed = getCounter(0, currentNode) * 214013 + 2531011;
        Ops.setInt(0, seed, currentNode);
        // Bits 16..30 give 0..32767, reduced modulo the range size. With low 2 and high 5 the
        // result is 2 + (r % 4), so 2..5. Callers must pass high >= low; high = low - 1 makes the
        // divisor zero.
        return (short) (low + (seed >> 16 & 0x7fff) % (high - low + 1));
    }

    public static void translate(int dx, int dy, short[] point) {
        point[0] = (short) (point[0] + dx);
        point[1] = (short) (point[1] + dy);
    }

    // Lazily creates the node that also serves as the lock for sound playback.
    public static Component getSoundNode() {
        if ((Component) currentNode.slots[2] == null) {
            Component root = currentNode;
            Component node = new Component(161);
            root.slots[2] = node;
        }
        return (Component) currentNode.slots[2];
    }

    private static byte categoryOf(Component node) {
        Component table = (Component) node.slots[4];
        int category;
        // Column 12 values 0..2 map to themselves; any other value maps to 4, so 3 never occurs.
        switch (tableValue(Ops.rowOf(node), 12, table)) {
            case 0:
                category = 0;
                break;
            case 1:
                category = 1;
                break;
            case 2:
                category = 2;
                break;
            default:
                category = 4;
                break;
        }
        return (byte) category;
    }

    /**
     * The start index is inclusive. Returns -1 when the value is absent or start is past the end.
     */
    public static int indexOfByte(byte value, int start, Component node) {
        int length = lengthOf((byte[]) node.slots[0]);
        for (; start < length; start++) {
            if (((byte[]) node.slots[0])[start] == value) {
                return start;
            }
        }
        return -1;
    }

    /**
     * Counter 1 is both the child count and the next free index in the child array. The array must
     * already have room, because it never grows.
     */
    public static void addChild(Component child, Component parent) {
        // Counter 0 counts only children accepted by isCounted, and may be smaller than counter 1.
        if (isCounted(child)) {
            Ops.setInt(0, getCounter(0, parent) + 1, parent);
        }
        Component[] children = (Component[]) parent.slots[1];
        int count = getCounter(1, parent);
        Ops.setInt(1, count + 1, parent);
        children[count] = child;
    }

    public static void syncBounds(Component node) {
        if (node.kind != 181) {
            return;
        }
        Ops.setBounds((int) node.x, (int) node.y, (int) Ops.getShort(0, node), (int) node.height, node);
    }

    public static int tableEntry(byte offset, Component node) {
        return tableValue(node.x, 7 + offset, (Component) node.slots[4]);
    }

    public static void closeOverlay(Component node) {
        if (inputLocked) {
            return;
        }
        if (Ops.isActive((Component) node.slots[14])) {
            Component overlay = (Component) node.slots[12];
            if (overlay.kind == 222) {
                Ops.dismiss(overlay);
                return;
            }
            closeView(overlay);
        }
    }

    public static void centerIn(short left, short top, short width, short height, Component node) {
        // Subtraction binds tighter than >>, so this is (width - nodeWidth) / 2, rounded down.
        // Width 100 and node width 40 give left + 30.
        node.x = (short) (left + (width - Ops.getShort(0, node) >> 1));
        node.y = (short) (top + (height - node.height >> 1));
    }

    public static void initList(Component node) {
        node.slots[2] = new Component[16];
        Ops.setInt(1, 220, node);
        node.x = 0;
        node.height = 0;
        Ops.setInt(3, 0, node);
        Ops.setInt(4, 0, node);
    }

    // Writes the value big-endian into the node's 4-byte buffer.
    public static void writeInt(int value, Component node) {
        byte[] buffer = (byte[]) node.slots[2];
        buffer[0] = (byte) (0xff & value >> 24);
        buffer[1] = (byte) (0xff & value >> 16);
        buffer[2] = (byte) (0xff & value >> 8);
        buffer[3] = (byte) (0xff & value);
        writeBytes(buffer, 4, node);
    }

    /**
     * Types 0 and 1 use the clamped value, and every other type uses the score. A paused state
     * yields 0.
     */
    public static int selectLookup(byte type, Component node) {
        if (paused2) {
            return 0;
        }
        int extended;
        if (paused2) {
            extended = 0;
        } else if (type != 0 && type != 1) {
            extended = 1;
        } else {
            extended = 0;
        }
        if (extended != 0) {
            return computeScore(type, node);
        }
        return computeClampedValue(type, node);
    }

    public static void setChildY(short y, Component node) {
        Component child = childAt(0, (Component) node.slots[7]);
        Ops.moveTo(Ops.getX(node), y, child);
        Ops.invalidate(node);
    }

    public static int costOf(int first, int second, Component node) {
        if (node.kind != 168) {
            // For kinds other than 168 the cost is 4 per first unit plus 14 per second, so (2, 3)
            // costs 50.
            return first * 4 + second * 14;
        }
        return Ops.combine(first, second);
    }

    public static void setChildX(short x, Component node) {
        Component child = childAt(0, (Component) node.slots[7]);
        Ops.moveTo(x, Ops.getY(node), child);
        Ops.invalidate(node);
    }

    private static void clearEntries(Component node) {
        if (resetLocked) {
            return;
        }
        // The count is kept in byte field 2, and the array is dropped once its entries are nulled.
        for (int i = 0; i < Ops.getByte(2, node); i++) {
            ((Component[]) node.slots[27])[i] = null;
        }
        node.slots[27] = null;
        setField(2, 0, node);
    }

    /**
     * Recurses through every non-leaf child, to the full depth of the tree. Only kind 213 nodes
     * are reset.
     */
    public static void flagRefresh(Component node) {
        for (int i = 0; i < getCounter(1, node); i++) {
            Component child = ((Component[]) node.slots[1])[i];
            if (child.kind != 213) {
                flagRefresh(child);
            } else {
                Ops.resetLeaf(child);
            }
        }
    }

    public static int visibleCount(Component node) {
        if (countLocked) {
            return 0;
        }
        int hidden = 0;
        if (Ops.isSet(statusOf((Component) node.slots[6]))) {
            hidden = hiddenCount(activeView(node));
        }
        return getCounter(1, node) - hidden;
    }

    public static Component copyBytesTo(Component source, Component target) {
        Ops.write((byte[]) source.slots[0], 0, lengthOf((byte[]) source.slots[0]), target);
        return target;
    }

    public static boolean tryActivate(Component node) {
        if (countLocked) {
            return false;
        }
        if (Ops.isVisible(node) && Ops.isEnabled(node)) {
            if (Ops.isOpen(focusOf((Component) node.slots[2]))) {
                Ops.activate(node);
            }
            return true;
        }
        return false;
    }

    private static void refreshLeaves(Component node) {
        for (int i = 0; i < getCounter(1, node); i++) {
            Component child = ((Component[]) node.slots[1])[i];
            if (child.kind != 213) {
                refreshLeaves(child);
            } else {
                refreshLeaf(child);
            }
        }
    }

    private static void finishSelection(Component node) {
        if (inputLocked) {
            return;
        }
        Component focus = focusOf(activeView(selectionOf((Component) node.slots[15])));
        if (Ops.isOpen(focus)) {
            Ops.close(focus);
        }
        Ops.finish(node);
    }

    /**
     * Kind 161 delegates to slot 0 until another kind is reached. That node then reports whether
     * the sound node's state is nonzero.
     */
    public static boolean isEnabled(Component node) {
        if (node.kind != 161) {
            return getSoundNode().state != 0;
        }
        return isEnabled((Component) node.slots[0]);
    }

    /**
     * Nodes of kind 213 count while their state is nonzero. Other nodes count unless the low byte
     * of y is 4.
     */
    public static boolean isCounted(Component node) {
        if (node.kind != 213) {
            if ((byte) node.y != 4) {
                return true;
            }
            return false;
        }
        return node.state != 0;
    }

    // Saves the data as the only record of the store when writing, otherwise reads its newest record.
    public static byte[] storeRecord(Component node, byte[] data, int length, boolean write) {
        // On write the store is deleted first, so it holds only the new record. A failed delete is
        // ignored, which also covers a store that does not exist yet.
        String name = storeName(node);
        RecordStore store = null;
        // A null name throws NullPointerException here, before any store is touched.
        name.length();
        if (write) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Throwable e) {}
        }
        try {
            // The create flag equals write, so a read never creates a missing store. Open and read
            // failures are swallowed, and the caller's data array is then returned unchanged.
            store = RecordStore.openRecordStore(name, write);
            if (write) {
                // A length of -1 stores the whole array.
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // Because every write recreates the store, its single record is the one with ID
                // getNextRecordID() - 1.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable e) {}
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable e) {}
        return data;
    }

    private static boolean anyOccupied(int column, int row, int size, Component map) {
        if (scanLocked) {
            return false;
        }
        // Tests the size-by-size square whose top-left corner is at column, row.
        for (int dx = 0; dx < size; dx++) {
            for (int dy = 0; dy < size; dy++) {
                if (Ops.isOccupied(column + dx, row + dy, size, map)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void disposeContent(Component node) {
        if (node.kind != 222) {
            releaseView((Component) node.slots[2]);
            return;
        }
        releaseView((Component) node.slots[1]);
    }

    public static void stopAll(Component node) {
        // The sound node is the lock shared with playerState, so stopping and querying players
        // never overlap. Only the first entry is stopped.
        synchronized (getSoundNode()) {
            for (int i = 0; i < 1; i++) {
                Ops.stop(((Entry[]) node.slots[1])[i].target);
            }
        }
    }

    public static void setByteAt(int index, byte value, Component node) {
        // The index selects a byte of counter 0, 0..3, least significant first. For index 1 and
        // value 0xAB, bits 8..15 are cleared and then set to 0xAB00.
        int shift = index << 3;
        Ops.setInt(0, ~(255 << shift) & getCounter(0, node), node);
        // Masking with 0xff keeps a negative byte from sign-extending into the upper bits.
        Ops.setInt(0, (value & 0xff) << shift | getCounter(0, node), node);
    }

    private static void refreshTarget(Component node) {
        if (refreshLocked) {
            return;
        }
        Component target = ((Entry) node.slots[0]).target;
        if (target.kind != 13) {
            Ops.redraw(target);
            return;
        }
        refreshTarget(target);
    }

    public static boolean isMarked(Component node) {
        if (node.kind != 222) {
            return Ops.getShort(5, node) != 0;
        }
        return isMarked((Component) node.slots[1]);
    }

    /**
     * Each node in the slot 7 chain has field 0 zeroed, and the links are cut from the tail back
     * to the head.
     */
    private static void clearChain(Component node) {
        storeShort(0, (short) 0, node);
        if ((Component) node.slots[7] != null) {
            clearChain((Component) node.slots[7]);
            node.slots[7] = null;
        }
    }

    public static void initMenu(Component[] items, int selected, Component owner, int count, Component menu) {
        Ops.setInt(0, selected, menu);
        menu.slots[8] = items;
        menu.slots[6] = owner;
        Ops.setInt(1, count, menu);
        Ops.rebuild(menu);
    }

    public static void stopSound(Component node) {
        // Short 6 holding 4 marks the sound as stopped, so repeat calls do nothing.
        if ((byte) Ops.getShort(6, node) != 4) {
            Ops.stop((Component) node.slots[18]);
            Ops.deallocate((Component) node.slots[18]);
            setShort(6, (short) 4, node);
        }
    }

    public static void setOwner(Component owner, Component node) {
        if (node.kind != 85) {
            node.slots[9] = owner;
            return;
        }
        node.slots[3] = owner;
    }

    private static void applyData(Component node) {
        if (countLocked) {
            return;
        }
        Ops.apply(Ops.extract((Component) activeView(node).slots[1]), node);
    }

    public static int tableValue(short row, int column, Component table) {
        return ((int[]) ((Component[]) table.slots[1])[row].slots[1])[column];
    }

    public static int playerState(Component node) {
        int state = 0;
        // Returns 0 while no player is attached.
        synchronized (getSoundNode()) {
            if ((Player) node.slots[2] != null) {
                state = ((Player) node.slots[2]).getState();
            }
        }
        return state;
    }

    /**
     * The listed kinds keep their content in slot 6, and all others in slot 2.
     */
    public static Component contentOf(Component node) {
        switch (node.kind) {
            case 1:
            case 42:
            case 46:
            case 50:
            case 54:
            case 74:
            case 76:
            case 77:
            case 80:
            case 87:
            case 88:
            case 102:
            case 104:
            case 108:
            case 116:
            case 117:
            case 127:
            case 131:
            case 138:
            case 143:
            case 155:
            case 157:
            case 162:
            case 174:
            case 177:
            case 182:
            case 205:
            case 228:
            case 230:
            case 238:
            case 244:
                return (Component) node.slots[6];
            default:
                return (Component) node.slots[2];
        }
    }

    // Appends the item to the end of the list linked through slot 0; returns the head.
    public static Component append(Component head, Component item) {
        if (head == null) {
            return item;
        }
        Component last;
        for (last = head; (Component) last.slots[0] != null; last = (Component) last.slots[0]) {}
        last.slots[0] = item;
        return head;
    }

    private static void prepareNext(Component node) {
        Ops.clear(node);
        Component next = (Component) objectAt(-1, (Component) node.slots[4]);
        node.slots[7] = next;
    }

    /**
     * Kinds 197, 67 and 158 keep their height in short 2 rather than in the height field.
     */
    public static int heightOf(Component node) {
        short kind = node.kind;
        if (kind != 197 && kind != 67 && kind != 158) {
            return node.height;
        }
        return Ops.getShort(2, node);
    }

    /**
     * Kind 224 maps to 0, 47 to 2, 229 to 3, and every other kind to 1.
     */
    public static byte typeIndex(Component node) {
        short kind = node.kind;
        if (kind != 224) {
            if (kind != 47) {
                if (kind != 229) {
                    return 1;
                }
                return 3;
            }
            return 2;
        }
        return 0;
    }

    /**
     * The same three kinds keep their level in short 1 rather than in state.
     */
    public static int levelOf(Component node) {
        short kind = node.kind;
        if (kind != 197 && kind != 67 && kind != 158) {
            return node.state;
        }
        return Ops.getShort(1, node);
    }

    public static boolean canOpen(Component node) {
        if (panelLocked) {
            return false;
        }
        if (Ops.canInteract() && !Ops.isBusy((Component) node.slots[5])) {
            return true;
        }
        return false;
    }

    // The map is stored row by row, 50 tiles per row.
    private static void setTile(int column, int row, byte tile, byte extra, Component map) {
        if (tilesLocked) {
            return;
        }
        byte[] tiles = (byte[]) map.slots[7];
        int index = column + row * 50;
        tiles[index] = tile;
        ((byte[]) map.slots[8])[index] = extra;
    }

    public static boolean isOn(Component node) {
        if (node.kind != 3) {
            return node.state != 0;
        }
        return node.state != 0;
    }

    public static void setToggle(boolean on, Component node) {
        // The event -127 is posted only on an actual change, carrying 1 for on and 0 for off.
        if ((on ? 1 : 0) != Ops.getShort(7, node)) {
            setShort(7, (short) (on ? 1 : 0), node);
            int value;
            if (on) {
                value = 1;
            } else {
                value = 0;
            }
            Ops.post(node, -127, value, node);
        }
    }

    public static void prepare(Component node) {
        Ops.clear(node);
        Component next = (Component) objectAt(-1, (Component) node.slots[4]);
        node.slots[7] = next;
    }

    public static void setSize(short width, short height, Component node) {
        repaint(true, currentScreen());
        setShort(0, width, node);
        node.height = height;
        layout(node);
        repaint(true, currentScreen());
    }

    private static void disposeFirst(Component node) {
        if (releaseLocked) {
            return;
        }
        if ((Component) node.slots[1] != null) {
            dispose((Component) node.slots[1]);
            node.slots[1] = null;
        }
    }

    public static boolean isIdle(Component node) {
        if (inputLocked) {
            return false;
        }
        if (node.y == 0 && pendingCount(selectionOf((Component) node.slots[15])) == 0) {
            return true;
        }
        return false;
    }

    /**
     * The array needs at least 10 entries: 0..4 are set to 101 and 5..9 to -1.
     */
    public static void resetScores(Component node) {
        for (int i = 0; i <= 4; i++) {
            ((int[]) node.slots[3])[i] = 101;
        }
        for (int i = 5; i <= 9; i++) {
            ((int[]) node.slots[3])[i] = -1;
        }
    }

    public static void applyOption(boolean on, Component node) {
        short kind = node.kind;
        if (kind != 231) {
            if (kind != 179) {
                setBit(on, 3, node);
                return;
            }
            setBit(on, 3, node);
            return;
        }
        setBit(on, 3, node);
    }

    public static void disposeSecond(Component node) {
        if (panelLocked) {
            return;
        }
        if ((Component) node.slots[2] != null) {
            dispose((Component) node.slots[2]);
            node.slots[2] = null;
        }
    }

    public static void resetFirst(Component node) {
        node.state = 0;
        deactivate(((Component[]) node.slots[2])[0]);
        refresh(((Component[]) node.slots[2])[0]);
    }

    public static void attachContent(Component content, boolean create, Component node) {
        node.slots[2] = content;
        if (create) {
            Component first = new Component(94);
            node.slots[0] = first;
            Component second = new Component(125);
            node.slots[1] = second;
        }
    }

    /**
     * The child is notified before deactivation, and nothing happens when state is already 0.
     */
    public static void close(boolean notify, Component node) {
        if (node.state != 0) {
            if (notify) {
                notifyChild(true, (Component) node.slots[0]);
            }
            deactivate(node);
            node.height = 1;
        }
    }

    public static boolean matchesState(byte expected, Component node) {
        boolean expectsZero;
        if (expected == 0) {
            expectsZero = true;
        } else {
            expectsZero = false;
        }
        boolean isZero;
        if (node.state == 0) {
            isZero = true;
        } else {
            isZero = false;
        }
        // True when the zero-ness of expected differs from that of the state. For example,
        // expected 0 with a nonzero state gives true.
        return expectsZero ^ isZero;
    }

    public static int childCount(Component node) {
        if (node.kind != 204) {
            return getCounter(1, node);
        }
        return getCounter(1, node);
    }

    public static void setMode(boolean on, Component node) {
        Ops.setValue(5, -1, node);
        node.x = (short) (on ? 1 : 0);
    }

    public static Component firstContent(Component node) {
        if (scanLocked) {
            return null;
        }
        return (Component) ((Component) node.slots[6]).slots[0];
    }

    public static int primaryCount(Component node) {
        if (node.kind != 203) {
            return getCounter(0, node);
        }
        return getCounter(2, node);
    }

    public static void alignTo(Component node) {
        Component source = resolve((Component) node.slots[10]);
        Component target = resolve((Component) node.slots[9]);
        setPosition(xOf(source), yOf(source), target);
    }

    public static void linkSlot(byte slot, Component item, Component node) {
        Component target;
        // Slots 0 and 1 map to themselves, while slot 2 and above map one lower. Slots 1 and 2
        // therefore reach the same entry, and slot 3 reaches entry 2.
        if (1 < slot) {
            target = ((Component[]) node.slots[16])[slot - 1];
        } else {
            target = ((Component[]) node.slots[16])[slot];
        }
        connect(item, target);
    }

    // Keeps the index inside [0, count); wraps around when the wrap flag is set, clamps otherwise.
    public static int wrapIndex(int index, short[] list) {
        short count = list[0];
        if (index < 0) {
            int fixed;
            if (list[5] != 0) {
                fixed = count - 1;
            } else {
                fixed = 0;
            }
            index = fixed;
        } else if (index >= count) {
            int fixed;
            if (list[5] != 0) {
                fixed = 0;
            } else {
                fixed = count - 1;
            }
            index = fixed;
        }
        return index;
    }

    public static void discardLast(Component list, int amount) {
        if (paused2) {
            return;
        }
        for (int i = 0; i < amount; i++) {
            discard(true, Ops.itemAt(Ops.itemCount(list) - i - 1, list));
        }
    }

    public static void setRect(short x, short y, short width, short height, Component node) {
        node.x = x;
        node.y = y;
        setShort(0, width, node);
        node.height = height;
    }

    private static Component contentFor(Component node) {
        if (node.kind != 215) {
            return contentOf(node);
        }
        return (Component) node.slots[19];
    }

    private static void reduceLimit(Component node) {
        if (paused2) {
            return;
        }
        ((int[]) node.slots[3])[3] = getCounter(7, node) * 75 / 100;
        Ops.setInt(5, 75, node);
    }

    public static void offsetBoth(int dx, int dy, Component node) {
        Ops.translate(dx, dy, (Component) node.slots[5]);
        Ops.translate(dx, dy, (Component) node.slots[6]);
    }

    public static void setLevel(int level, Component node) {
        Ops.setInt(5, level, node);
        Component target = (Component) node.slots[7];
        applyLevel(getCounter(5, node), false, target);
    }

    public static void resetIfIdle(Component node) {
        if (node.kind != 7) {
            return;
        }
        if (node.state == 0) {
            resetFirst(node);
        }
    }

    /**
     * Acts only when the flag differs from whether the state's low byte is zero, and then sets
     * state 1 and x 0.
     */
    public static void syncFlag(boolean flag, Component node) {
        boolean idle;
        if ((byte) node.state == 0) {
            idle = true;
        } else {
            idle = false;
        }
        if (flag != idle) {
            node.state = 1;
            node.x = 0;
        }
    }

    public static int secondaryCount(Component node) {
        if (resetLocked) {
            return 0;
        }
        return countAt(2, (Component) node.slots[20]);
    }

    public static void placeIfFree(Component target, Renderable graphic, int id, int px, int py, Component map) {
        if (canPlace((Sprite) graphic, id, map, px, py)) {
            Ops.place(id, target, (short) px, (short) py, (short) 0, (short) 0, false, false, (Sprite) graphic);
        }
    }

    public static void bind(Component source, int value, Component target) {
        target.slots[1] = source;
        Ops.setInt(0, value, target);
        target.x = 0;
        target.height = 0;
    }

    public static void applyPercent(byte type, int percent, byte mode, Component node) {
        if (scalingLocked) {
            return;
        }
        // The node's maximum is scaled first: a maximum of 80 at 25 percent passes 20.
        applyAmount(type, Ops.maxOf((byte) 0, node) * percent / 100, mode, node);
    }

    // An index of -1 takes the next object and advances the counter.
    public static Object objectAt(int index, Component node) {
        if (index == -1) {
            int next = getCounter(1, node);
            Ops.setInt(1, next + 1, node);
            index = next;
        }
        return ((Object[]) node.slots[4])[index];
    }

    private static void selectMode(byte mode, Component node) {
        if (resetLocked) {
            return;
        }
        int index = -1;
        // Mode 1 selects index 0, modes 2 and 3 select index 1, and any other mode passes -1.
        switch (mode) {
            case 1:
                index = 0;
                break;
            case 2:
            case 3:
                index = 1;
                break;
            default:
                break;
        }
        selectIndex(index, (Component) node.slots[13]);
    }

    /**
     * The exiting flag is set before shutdown begins. Sound is stopped before the optional
     * platform request, and a failed request still lets the MIDlet be destroyed.
     */
    public static void exit(simcitysocieties owner) {
        owner.exiting = true;
        Ops.shutdown(screenNode);
        stopAll(getSoundNode());
        System.gc();
        if (owner.openOnExit) {
            try {
                ((MIDlet) owner).platformRequest(owner.exitUrl);
            } catch (Exception e) {}
        }
        ((MIDlet) owner).notifyDestroyed();
    }

    // Writes the decimal digits right-aligned before index 15 and returns the index of the first character.
    public static int formatInt(byte[] buffer, int value) {
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        buffer[15] = 0;
        do {
            pos--;
            buffer[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            pos--;
            buffer[pos] = 45;
        }
        return pos;
    }

    private static void attachActive(Component target, Component list) {
        for (Component item = (Component) list.slots[4]; item != null; item = (Component) item.slots[1]) {
            if (isOn(item)) {
                Ops.attach(target, item);
            }
        }
    }

    public static boolean isNegative(short row, Component table) {
        // Only the low byte of column 4 is tested, so 0x80 counts as negative while 256 does not.
        if ((byte) tableValue(row, 4, table) < 0) {
            return true;
        }
        return false;
    }

    public static boolean isFree(int column, int row, Component node) {
        Component map = (Component) node.slots[1];
        if (inBounds(column, row) && Ops.isEmpty(column, row, map)) {
            return true;
        }
        return false;
    }

    private static Component findById(byte id, Component node) {
        for (int i = 0; i < 6; i++) {
            Component candidate = ((Component[]) node.slots[3])[i];
            if (id == Ops.idOf(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    public static void registerIn(Component item, Component list) {
        if (item != null) {
            Ops.register(getCounter(0, item), Ops.idOf(item), list);
        }
    }

    public static void clearSprites(Component node) {
        for (int i = 0; i < ((Sprite[]) node.slots[2]).length; i++) {
            ((Sprite[]) node.slots[2])[i] = null;
        }
    }

    public static int indexOfInt(int value, Component node) {
        for (int i = 0; i < getCounter(1, node); i++) {
            if (((int[]) node.slots[1])[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static short[] bounds(Component node) {
        return rectOf(node.x, node.y, Ops.getShort(0, node), node.height);
    }

    private static void markDone(Component node) {
        if (releaseLocked) {
            return;
        }
        ((boolean[]) node.slots[0])[Ops.currentIndex(node)] = true;
        Ops.advance(node);
    }

    private static void linkNew(byte slot, int id, Component node) {
        if (id == -1) {
            linkSlot(slot, new Component(78), node);
            return;
        }
        linkSlot(slot, nodeFor(id, 100), node);
    }
}
