import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class CityEngine {

    public static simcitysocieties cityView;
    public static simcitysocieties city;
    public static Component currentNode;
    public static Component pending;
    public static boolean loaded;
    public static boolean locked2;
    public static Object lock;
    public static boolean paused;
    public static boolean active;
    public static boolean halted;
    public static boolean dirty;
    public static int[] tileCounts;
    public static boolean dirty2;
    public static boolean dirty3;
    public static boolean locked;
    public static boolean enabled = true;
    public static short[] shortBuffer;
    public static boolean active2;
    public static boolean dirty4;
    public static boolean animating;
    public static boolean paused2;
    public static Component cursor;
    public static Renderer context;
    public static boolean detached;

    public static void fillMimeType(Component drawable, BitStream variant) {
        String mime;
        // Codes 2, 9, 11, 12 and any unknown code all map to "Undefined". A new entry replaces the
        // old one on every call.
        switch (readInt(drawable)) {
        case 0:
            mime = "audio/x-wav";
            break;
        case 1:
            mime = "audio/midi";
            break;
        case 2:
            mime = "Undefined";
            break;
        case 3:
            mime = "audio/vnd.qcelp";
            break;
        case 4:
            mime = "audio/aac";
            break;
        case 5:
            mime = "audio/x-tone-seq";
            break;
        case 6:
            mime = "application/x-smaf";
            break;
        case 7:
            mime = "text/x-imelody";
            break;
        case 8:
            mime = "audio/mpeg";
            break;
        case 9:
            mime = "Undefined";
            break;
        case 10:
            mime = "audio/amr";
            break;
        case 11:
            mime = "Undefined";
            break;
        case 12:
            mime = "Undefined";
            break;
        default:
            mime = "Undefined";
            break;
        }
        variant.entry = new Component(166);
        variant.entry.slots[1] = mime;
        readState(drawable, variant.entry);
    }
    public static byte computeLevel(byte kind, Component owner) {
        byte max;
        if (dirty4) {
            return 8;
        }
        max = 8;
        // The linked-parent checks use kind + 5, while the fallback score lookup uses the raw
        // kind.
        byte tkind = (byte) (kind + 5);
        Component parent = Ops.selectionOf(getChild16(currentRoot()));
        if (Ops.hasLinked(parent) && isUnlocked(tkind, Ops.linkedOf(parent))) {
            Component tparent = Ops.linkedOf(parent);
            int min = getRatio(tkind, tparent) - percentDone(tparent);
            switch (Ops.levelOf(tparent)) {
            case 2:
                max = Ops.pickLevel(min, -30, -20, -10, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            case 3:
                max = Ops.pickLevel(min, -25, -15, -10, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            case 4:
                max = Ops.pickLevel(min, -20, -10, -5, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            case 5:
                max = Ops.pickLevel(min, -10, -5, 0, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            }
        }
        // 8 means no level was chosen above. That covers dirty4 being unset with no linked parent,
        // a locked parent, or a parent level outside 2..5. In that case the score thresholds
        // decide, and they pick among levels 3 to 6.
        if (8 == max) {
            max = Ops.pickLevel(computeScore(kind, owner), lookupValue(kind, (byte) 3), lookupValue(kind, (byte) 4), lookupValue(kind, (byte) 5), (byte) 3, (byte) 4, (byte) 5, (byte) 6);
        }
        return max;
    }

    private static void releaseSlots(Component drawable) {
        Component ptr = (Component) currentRoot().slots[15];
        // Applies slot 15 to the root before it is cleared. Slot 19 is deactivated before its
        // reference is dropped.
        applyAt((Component) drawable.slots[15], ptr);
        drawable.slots[16] = null;
        drawable.slots[15] = null;
        if (null != (Component) drawable.slots[19]) {
            setActive(false, (Component) drawable.slots[19]);
            drawable.slots[19] = null;
        }
        drawable.slots[17] = null;
        drawable.slots[18] = null;
        releaseAll(drawable);
    }
    public static void initPanels(Component dir, Component skip, boolean pushDown, Component carIndex) {
        Component node = nodeAt(0, dir);
        Component path = nodeAt(1, dir);
        Component text = nodeAt(0, path);
        Component sizeMask = nodeAt(1, path);
        dir.slots[7] = text;
        dir.slots[8] = sizeMask;
        dir.slots[9] = node;
        Ops.setupPanels(dir, skip, pushDown, carIndex);
    }

    public static void updatePanel(boolean num, Component i) {
        if (i.kind != 99) {
            Component reg = (Component) ((Component) i.slots[0]).slots[1];
            Component compIndex = (Component) getItem(2, reg);
            int arrayIndex = (num ? 4 : 3);
            attachView((Drawable) getItem(arrayIndex, reg), compIndex);
        } else {
            loadIconInto(num, i);
            Ops.refreshIcon(i);
        }
    }

    public static void loadResource(int size, Component capacity) {
        int table = getCounter(3, capacity);
        String label;
        InputStream s;
        // The table > 0 guard keeps the division below from dividing by zero. When the guard
        // fails, counter 4 is left as it was.
        if (table > 0) {
            int child = getCounter(1, capacity) / table;
            int limit;
            if (size < child) {
                limit = table;
            } else {
                // The last part gets the remainder. With counter 1 = 10 and counter 3 = 3, each
                // part is 3, and the part at size 3 or above gets 10 - 9 = 1.
                limit = getCounter(1, capacity) - child * table;
            }
            Ops.setCounter(4, limit, capacity);
        }
        Ops.setCounter(2, 0, capacity);
        Component parent = (Component) capacity.slots[2];
        Component name = new Component(size, 78);
        name = Ops.appendText(name, parent);
        label = toText(name);
        // Class.getResourceAsStream resolves a name without a leading '/' against the package of
        // the class it is called on, here the class of System.out.
        s = System.out.getClass().getResourceAsStream(label);
        // A missing resource leaves slot 3 null, so readers of slot 3 must handle null.
        if (null == s) {
            capacity.slots[3] = null;
        } else {
            capacity.slots[3] = s;
        }
    }
    public static void attachSamples(Component input, int index, int defaultIndex, Component midiReader) {
        attachSlot((Slot) getItem(index, input), (Component) midiReader.slots[2]);
        // -1 means no sample table, so only the slot is attached.
        if (defaultIndex != -1) {
            short[] samples = (short[]) getItem(defaultIndex, input);
            midiReader.slots[3] = new Component(75);
            Ops.loadSamples(samples, (Component) midiReader.slots[3]);
            linkSource((Component) midiReader.slots[2], 7, (Component) midiReader.slots[3]);
        }
    }

    public static void clearBuffers(Component e) {
        if (null != (Component) e.slots[3]) {
            release((Component) e.slots[6]);
            release((Component) e.slots[4]);
            release((Component) e.slots[2]);
            // Slot 3 is released only when phase is nonzero, but it is always cleared below.
            if (0 != e.phase) {
                release((Component) e.slots[3]);
                e.slots[3] = null;
            }
        }
        Ops.freeBuffer((Component) e.slots[5]);
        e.slots[3] = null;
        setShortSlot(0, (short) 0, e);
    }

    public static int computeSlots(Component obj) {
        int a;
        if (obj.kind != 170) {
            return Ops.baseSlots(obj);
        }
        a = Ops.baseSlots(obj);
        Component dir = Ops.statsOf(getChild3(getChild16(currentRoot())));
        if (Ops.isCapped(obj)) {
            int stamped = a + lookupTable((byte) 3, dir);
            // Capped components are clamped to the range 1..3. For example, base 2 with a table
            // bonus of 2 gives 3, and base 1 with a bonus of -2 gives 1.
            a = (3 < stamped ? 3 : stamped);
            if (1 > a) {
                a = 1;
            }
            return a;
        } else {
            return a + lookupTable((byte) 2, dir);
        }
    }
    public static boolean canPlace(short overlap, int locIndex, int indent, Component positionOut) {
        if (paused2) {
            return false;
        }
        if (overlap == 13) {
            boolean found;
            search: {
                if (paused2) {
                    found = false;
                } else {
                    Component[] cityNext = Ops.listOf((byte) 2, positionOut);
                    int R;
                    Component tile;
                    int dx;
                    int dy;
                    Component t;
                    R = Ops.countOf((byte) 2, positionOut);
                    for (int i = 0; i < R; ++i) {
                        tile = cityNext[i];
                        if (13 == Ops.typeOf(tile) && !Ops.isRemoved(tile)) {
                            t = tile;
                            dx = getWidth(t) - locIndex;
                            if (dx < 0) {
                                dx = -dx;
                            }
                            dy = getHeight(t) - indent;
                            if (dy < 0) {
                                dy = -dy;
                            }
                            // Manhattan distance. A type-13 tile at (10,10) blocks (14,18), since
                            // 4 + 8 = 12, but not (15,18), since 5 + 8 = 13. Removed tiles never
                            // block.
                            if (dx + dy <= 12) {
                                found = true;
                                break search;
                            }
                        }
                    }
                    found = false;
                }
            }
            if (found) {
                return false;
            }
        }
        return true;
    }

    public static void refreshSelection(boolean selectable, Component parent) {
        if (!selectable && Ops.isBusy(getChild3(getChild16(currentRoot())))) {
            Component container = (Component) parent.slots[6];
            flushNode((Component) container.slots[13]);
        } else {
            Ops.resetNode((Component) ((Component) parent.slots[6]).slots[13]);
        }
    }

    public static void removeHead(Component list) {
        Component head = (Component) list.slots[2];
        if (null != head) {
            // If the head is also the oldest node, it is the only node, so both ends are cleared.
            if (head == (Component) list.slots[1]) {
                list.slots[1] = (list.slots[2] = null);
            } else {
                list.slots[2] = (Component) head.slots[1];
                head.slots[1] = null;
            }
            Ops.setCounter(2, getCounter(2, head) - 1, head);
            Ops.setCounter(0, getCounter(0, list) - 1, list);
        }
    }

    public static void updateStats(Component h) {
        Component handle = (Component) h.slots[1];
        int width = getWidth(handle);
        int height = getHeight(handle);
        byte b = Ops.directionOf(handle);
        // Counters 3, 5 and 7 get the x value and 4, 6 and 8 the y value. For example, width 2 and
        // height 3 give x = 32 - 21 = 11 plus the direction offset.
        int mask = (width * 16 + height * -7 + offsetX(b, false, h));
        Ops.setCounter(5, mask, h);
        Ops.setCounter(7, mask, h);
        Ops.setCounter(3, mask, h);
        mask = (width * 4 + height * 14 + Ops.offsetY(b, false, h));
        Ops.setCounter(6, mask, h);
        Ops.setCounter(8, mask, h);
        Ops.setCounter(4, mask, h);
    }

    public static void updateFlags(Component window) {
        int b;
        Component btn;
        for (b = 0; b <= 2; ++b) {
            btn = ((Component[]) window.slots[13])[b];
            setActive(Ops.getShortSlot(5, window) == 0, btn);
        }
        for (b = 5; b <= 7; ++b) {
            btn = ((Component[]) window.slots[13])[b];
            setActive(Ops.getShortSlot(5, window) != 0, btn);
        }
        // Button 7 is set again here, so it also needs short slot 6 to be nonzero. Buttons 3 and 4
        // are never touched.
        btn = ((Component[]) window.slots[13])[7];
        setActive(Ops.getShortSlot(5, window) != 0 && Ops.getShortSlot(6, window) != 0, btn);
    }

    public static void resetState(Component list) {
        Ops.clearNode(list);
        list.state = 0;
        Ops.setCounter(17, 32768, list);
        Ops.setCounter(16, 49152, list);
        Ops.setCounter(18, 49152, list);
        Ops.setCounter(19, 16384, list);
        Ops.setCounter(11, 0, list);
        Ops.setCounter(12, 0, list);
        setField10(13107, list);
        Ops.commit(list);
    }

    public static void createEntry(Component skipDefs, boolean optional, Component ctx) {
        Component subctx;
        short abilityID = ctx.state;
        int creature = lookupAlias(abilityID, (Component) ctx.slots[4]);
        if (0 != creature) {
            // Splits the value into tens and units, with units above 3 rounded up to the next ten.
            // For example, 47 becomes factor 5, info -3, and 43 becomes factor 4, info 3. Java
            // division truncates toward zero, so -12 gives factor -1, info -2.
            int factor = (creature / 10);
            int info = (creature - factor * 10);
            if (info > 3) {
                info -= 10;
                factor += 1;
            }
            subctx = new Component(skipDefs, (byte) factor, (byte) info, -1, false, optional);
            ctx.slots[5] = subctx;
            // When detached is set, the entry is appended with a null parent instead of skipDefs'
            // slot 8.
            appendChild((Component) ctx.slots[5], (detached ? null : (Component) skipDefs.slots[8]));
        }
    }

    public static void renderFrame(Component ctx, Component screen) {
        if (dirty) {
            return;
        }
        Component segmentSize = ((Component[]) screen.slots[29])[1];
        attachChild(ctx, segmentSize);
        measure(segmentSize);
        BitStream scaleFactor = (BitStream) segmentSize.slots[3];
        setExtent((short) Ops.textWidth(ctx, 0, cStringLength((byte[]) ctx.slots[0]), scaleFactor), Ops.heightOf(segmentSize), segmentSize);
        setActive(false, (Component) screen.slots[23]);
    }

    public static void pushTo(Component z, Component windowData) {
        if (windowData.kind != 11) {
            if (halted) {
                return;
            }
            // Recurses through slot 17 until it reaches a kind-11 node and appends there. The
            // invalidate and finish steps then run from the innermost level outward. When halted
            // is set, nothing is appended.
            pushTo(z, (Component) windowData.slots[17]);
            Ops.invalidate((Component) windowData.slots[21]);
            finishItem(false, (Component) windowData.slots[21]);
            return;
        }
        Component[] array = (Component[]) windowData.slots[1];
        int size = getCounter(0, windowData);
        // The counter is bumped before the store, so the array must have room at index size.
        Ops.setCounter(0, size + 1, windowData);
        array[size] = z;
    }

    public static boolean advance(int value, Component source) {
        // Phase 5 neither counts down nor moves.
        if ((byte) source.phase == 5) {
            return false;
        }
        Ops.setCounter(2, getCounter(2, source) - value, source);
        boolean res = false;
        // One call can trigger several moves. For example, with counter 100 and value 450 it goes
        // to -350 (move), then -150 (move), then 50, giving two moves. The refill is 200, or 50
        // for kind 89, so the loop always ends.
        while (getCounter(2, source) <= 0) {
            tryMove((byte) source.phase, source);
            Ops.setCounter(2, getCounter(2, source) + (source.kind != 89 ? 200 : 50), source);
            res = true;
        }
        return res;
    }

    public static void resize(int value, Component data) {
        // (value + 1) * 30 / 15 is 2 * (value + 1). For value 4 that gives 10, so the first extent
        // is 8, the resize width is 9 and the last extent is 10 by 3.
        short val = (short) ((value + 1) * 30 / 15);
        setExtent((short) ((value + 1) * 30 / 15 - 2), Ops.heightOf((Component) data.slots[7]), (Component) data.slots[7]);
        Ops.resizeTo((short) (val - 1), getShortC((Component) data.slots[6]), (Component) data.slots[6]);
        setExtent(val, (short) 3, (Component) data.slots[14]);
    }

    public static void switchTo(int index, boolean paused, Component component) {
        int orig = getBucket(2, component);
        // Reselecting the current index does nothing. A negative stored index means no view was
        // selected, so none is switched off.
        if (orig == index) {
            return;
        }
        setIntSlot(2, index, component);
        if (orig >= 0) {
            setFlagOn(false, ((Component[]) component.slots[6])[orig]);
        }
        Component dialogView = ((Component[]) component.slots[6])[index];
        Ops.attachTo(dialogView, false, (Component) component.slots[9]);
        setFlagOn(true, dialogView);
        clampScroll(component);
        if (paused) {
            Ops.focus(dialogView);
        }
        setIntSlot(3, getBucket(2, component), component);
    }

    // Stores the row header, shifts the values and packs them as shorts or as byte pairs into funcName.
    private static void shiftBits(int n, short dimension, int[] tree, short[] funcName) {
        funcName[7 + n] = dimension;
        for (int j = 0; j < funcName[1]; ++j) {
            // The shift count is the negation of funcName[3], so a negative value there shifts
            // each entry right by its magnitude. Java uses only the low five bits of an int shift
            // count.
            tree[j] >>= -funcName[3];
        }
        int dim = 7 + funcName[0];
        int incr = funcName[2];
        // Start of row n in value units. With four values per row, row 3 starts at v = 12. In the
        // short layout (incr 2) that is 24, halved to slot dim + 12. In the byte layout, slots dim
        // + 6 and dim + 7 hold that row.
        int v = (n * (incr * funcName[1]));
        if (incr > 1) {
            v = (v >> 1) + dim;
        }
        for (int i = 0; i < funcName[1]; ++i) {
            int bitVal = tree[i];
            if (incr == 2) {
                funcName[v] = (short) bitVal;
            } else {
                int index = (dim + (v >> 1));
                // For shorts per value (funcName[2] == 2) each value fills one slot. Otherwise two
                // values share a slot: an even v writes the high byte and keeps the low one, and
                // an odd v writes the low byte and keeps the high one. For example, v = 4 and v =
                // 5 both land in slot dim + 2.
                funcName[index] = (short) ((funcName[index] & (0xff << ((v & 1) << 3))) | ((bitVal & 0xff) << ((~v & 1) << 3)));
            }
            ++v;
        }
    }

    // Fills the part of the given rectangle that lies inside the drawable's bounds.
    private static void fillRect2(short x, short y, short w, short h, Component drawable) {
        int rx = drawable.state + Ops.getShortSlot(0, drawable);
        int right = x + w;
        int ry = drawable.mode + drawable.stage;
        int bottom = y + h;
        if (drawable.state > x) {
            x = drawable.state;
        }
        if (drawable.mode > y) {
            y = drawable.mode;
        }
        if (rx < right) {
            right = rx;
        }
        if (ry < bottom) {
            bottom = ry;
        }
        short width = (short) (right - x);
        short height = (short) (bottom - y);
        Ops.setClip(x, y, width, height, drawable);
        ((Graphics) drawable.slots[2]).fillRect(x, y, width, height);
    }

    public static boolean isEnabled(Component target) {
        if (target.kind != 121) {
            short visibility;
            // Reads the state under the workspace lock. Kind 121 uses its own stage and counter
            // instead.
            synchronized (getWorkspace()) {
                visibility = target.state;
            }
            return (0 != visibility);
        }
        // Kind 121 counts as enabled when its stage is nonzero or counter 1 is zero.
        return (0 != target.stage || 0 == getCounter(1, target));
    }
    private static void countItems(Component selectedTarget) {
        if (selectedTarget.kind == 94) {
            if (paused2) {
                return;
            }
            for (int outerCounter = 0; outerCounter < 3; ++outerCounter) {
                for (int innerCounter = 0; innerCounter < ((short[]) selectedTarget.slots[5])[outerCounter]; ++innerCounter) {
                    countItems(((Component[][]) selectedTarget.slots[4])[outerCounter][innerCounter]);
                }
            }
        } else {
            int recordCount;
            recordCount = Ops.getIntSlot(1, selectedTarget) - computeWeight(selectedTarget);
            // Only a positive shortfall is applied, and never while stateOf is 1.
            if (Ops.stateOf(selectedTarget) != 1 && recordCount > 0) {
                Ops.applyAmount(selectedTarget, recordCount, findRoot(currentTop()));
            }
        }
    }

    private static void linkNode(Component node, Component parent) {
        Ops.setCounter(2, getCounter(2, node) + 1, node);
        // Slot 2 holds the newest node and slot 1 the oldest. Each node links through its slot 1
        // to the node added before it. Counter 2 on the node counts how many lists hold it, and
        // counter 0 on the list is its length.
        if (null == (Component) parent.slots[1]) {
            parent.slots[1] = node;
            parent.slots[2] = node;
        } else {
            node.slots[1] = (Component) parent.slots[2];
            parent.slots[2] = node;
        }
        Ops.setCounter(0, getCounter(0, parent) + 1, parent);
    }

    private static void initSlots(Component rootView) {
        if (dirty3) {
            return;
        }
        for (int i = 0; i < 4; ++i) {
            byte a = (byte) i;
            byte b = (byte) i;
            Component c = Ops.statsOf(getChild3(getChild16(currentRoot())));
            Component node = (Component) rootView.slots[1];
            int value = (Ops.isPrimaryKind(a) ? readIndexed(0 + (10 + a), node) : 0);
            storeCount(b, value, c);
        }
    }
    private static void addCounter(byte index, int count, Component array) {
        // Kind 36 keeps its counters in slot 4, other kinds in slot 2. dirty4 suppresses only the
        // slot-2 path.
        if (array.kind != 36) {
            if (dirty4) {
                return;
            }
            ((int[]) array.slots[2])[index] += count;
            return;
        }
        ((int[])array.slots[4])[index] += count;
    }

    public static boolean needsRefresh(Component theView) {
        short kind;
        if ((kind = theView.kind) == 71) {
            return true;
        }
        // Kind 71 always refreshes. Kinds 209 and 24 depend on phase, kind 37 on short slot 11,
        // and all other kinds on whether the child at slot 2 holds a drawable.
        if (kind == 209 || kind == 24) {
            return (0 != theView.phase);
        }
        if (kind != 37) {
            return ((Drawable) ((Component) theView.slots[2]).slots[5]) != null;
        }
        return (0 != Ops.getShortSlot(11, theView));
    }

    public static void setFlag2(boolean flag, Component c) {
        // Acts only on a real change, so repeated calls post no duplicate -126 events.
        if ((flag ? 1 : 0) != Ops.getShortSlot(5, c)) {
            setShortSlot(5, (short) (flag ? 1 : 0), c);
            Ops.postEvent(c, -126, (flag ? 1 : 0), c);
            // Focus moves only when the flag is cleared and the node is in the subtree at the
            // root's slot 6.
            if (0 == Ops.getShortSlot(5, c) && containsNode((Component) currentRoot().slots[6], c)) {
                Ops.focus(c);
            }
        }
    }
    private static boolean canAdd(Component ctx) {
        if (locked) {
            return false;
        }
        Component st = Ops.historyOf(getChild3(getChild16(currentRoot())));
        boolean again = (0 < getCounter(0, st));
        // Only reached while history counter 0 is zero. A delta of ±3, ±2 or ±1 gives a 33, 25 or
        // 15 chance, and any other delta passes 0.
        if (!again) {
            int attr = 0;
            switch (classifyDelta(st)) {
            case -3:
            case 3:
                attr = 33;
                break;
            case -2:
            case 2:
                attr = 25;
                break;
            case -1:
            case 1:
                attr = 15;
                break;
            }
            if (Ops.chance(attr)) {
                return true;
            }
        }
        return false;
    }

    public static void measure(Component drawable) {
        BitStream scaleFactor = (BitStream) drawable.slots[3];
        Component handle = (Component) drawable.slots[4];
        setExtent((short) Ops.textWidth(handle, 0, cStringLength((byte[]) handle.slots[0]), scaleFactor), Ops.heightOf(drawable), drawable);
    }
    public static void startAt(short overlap, int locIndex, int indent, Component positionOut) {
        byte val;
        if (paused2) {
            return;
        }
        val = (byte) getIntAt(overlap, 0, tableOf(getChild16(currentRoot())));
        applyByte(val, positionOut);
        positionOut.phase = 1;
        positionOut.mode = overlap;
        Ops.setIntField(3, locIndex, positionOut);
        Ops.setIntField(4, indent, positionOut);
        drawNode(positionOut);
    }
    private static void decodeRows(byte[] data, Component reader) {
        if (dirty2) {
            return;
        }
        byte[] rows = (byte[]) reader.slots[2];
        boolean[] cols = (boolean[]) reader.slots[1];
        for (int i = 0; i < 71; ++i) {
            int i0 = (i * 96);
            for (int j = 0; j < 96; ++j) {
                int index = i0 + j;
                byte val = data[index];
                // Marker bytes 95..97 and 98..100 are recorded with the true or false flag
                // respectively, then replaced by a plain tile value before storing. data, rows and
                // cols each need at least 96 * 71 = 6816 entries.
                if (95 <= val && val <= 97) {
                    Ops.addMarker(bucketOf(val), j, i, true, reader);
                    val = 0x1C;
                } else if (98 <= val && val <= 100) {
                    Ops.addMarker(bucketOf(val), j, i, false, reader);
                    val = 0x2B;
                }
                rows[index] = val;
                cols[index] = Ops.isSolid(val);
            }
        }
    }

    public static void writeByte(byte b, Component prev) {
        if (prev.kind != 192) {
            ((byte[]) prev.slots[2])[0] = b;
            copyBytesInto((byte[]) prev.slots[2], 1, prev);
            return;
        }

        int v = getCounter(2, prev);
        Ops.setCounter(2, v + 1, prev);
        ((byte[]) prev.slots[1])[v] = b;
        prev.phase = 1;
    }

    public static String toText(Component value) {
        char[] drawable = new char[cStringLength((byte[]) value.slots[0])];
        for (int i = 0; i < cStringLength((byte[]) value.slots[0]); ++i) {
            // Masking with 255 stops negative bytes from sign-extending, so each byte maps to a
            // char from 0 to 255.
            drawable[i] = (char) (((byte[]) value.slots[0])[i] & 255);
        }
        return new String(drawable);
    }
    private static void updateRegion(Component info) {
        if (dirty3) {
            return;
        }
        Component p2r = findRoot(getChild3(getChild16(currentRoot())));
        Component n2 = (Component) info.slots[1];
        Ops.setRegionValue(readIndexed(8, n2), p2r);
        Ops.setRegionPosition((byte) Ops.coordOf(true, n2), (byte) Ops.coordOf(false, n2), p2r);
    }
    public static boolean isUnlocked(byte request, Component type) {
        int registry;
        if (Ops.isPrimaryKind(request)) {
            registry = 15 + request;
            // -127 marks the entry as locked. Requests outside the two accepted ranges are never
            // unlocked.
            return -127 != readIndexed(0 + registry - 0, type);
        }
        if (isInRange5to9(request)) {
            return -127 != lookupByte((byte) (request - 5), type);
        }
        return false;
    }

    private static int lookupValue(byte kind, byte value) {
        // While dirty4 is set, every threshold reads as 0.
        if (dirty4) {
            return 0;
        }
        int ret = -1;
        switch (kind) {
        case 0:
            ret = -1;
            break;
        case 1:
            // Each kind gives three thresholds. value 3 and 4 select the first two, and any other
            // value selects the third. Kind 0 and kinds outside 1..4 give -1 for all of them.
            ret = (value == 3 ? -85 : (value == 4 ? -55 : -20));
            break;
        case 2:
            ret = (value == 3 ? 40 : (value == 4 ? 60 : 75));
            break;
        case 3:
            ret = (value == 3 ? 50 : (value == 4 ? 65 : 80));
            break;
        case 4:
            ret = (value == 3 ? 50 : (value == 4 ? 70 : 85));
            break;
        }
        return ret;
    }

    private static void applyTilt(byte amount, Component w) {
        switch (w.kind) {
        case 215:
            applyTilt(amount, (Component) w.slots[12]);
            applyTilt(amount, (Component) w.slots[8]);
            break;
        case 130:
            // Kind 130 tilts at a magnitude of 1, and other kinds need 2. Negative amounts give 2,
            // positive ones give 1, and anything in between gives 0. Kind 215 passes the amount to
            // both of its children.
            Ops.setTilt((byte) (amount <= -1 ? 2 : (amount >= 1 ? 1 : 0)), w);
            break;
        default:
            Ops.setTilt((byte) (amount <= -2 ? 2 : (amount >= 2 ? 1 : 0)), w);
        }
    }
    public static Component getTarget(Component ctx) {
        switch (ctx.kind) {
        case 31:
            return (Component) ctx.slots[2];
        case 179:
            return (Component) ctx.slots[2];
        case 206:
            return (Component) ctx.slots[2];
        default:
            return (Component) ctx.slots[5];
        }
    }

}
