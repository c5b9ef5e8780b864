import java.util.Vector;

/**
 * Holds engine-wide state in static fields and static helpers that work on Component slots; the
 * static block below sets every flag's starting value.
 */
public final class CityEngine {
    public static Component mainNode;
    public static boolean paused;
    public static boolean active = true;
    public static simcitysocieties app;
    public static Renderer renderer;
    public static boolean started;
    public static int[] counters;
    public static boolean dirty2;
    public static Component selectedNode;
    public static boolean busy;
    public static Component focusNode;
    public static boolean locked;
    public static boolean pending;
    public static boolean visible;
    public static Object syncLock;
    public static boolean paused2;
    public static boolean dirty4;
    public static boolean running;
    public static boolean loaded;
    public static simcitysocieties appInstance;
    public static boolean loading;
    public static short[] lookupTable;
    public static boolean animating;
    public static boolean locked2;

    static {
        byte[] bytes = {-1, -1, -1, -1, -1};
        syncLock = new Object();
        running = false;
        dirty2 = false;
        pending = false;
        counters = new int[8];
        paused2 = false;
        locked = false;
        paused = false;
        loading = false;
        dirty4 = false;
        busy = false;
        visible = true;
        started = false;
        animating = false;
        loaded = false;
        locked2 = false;
        lookupTable = new short[]{
                -1, 205, -1, -1, 185, 41, 169, 140, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, 175, 175, 2, 209, 55, -1, 57, 2, -1,
                -1, 49, 41, -1, -1, -1, -1, 154, 175, 27,
                217, 43, 230, 49, 79, 41, 80, 229, 239, 2,
                127, 159, 49, -1, 77, -1, -1, 38, 2, 149,
                -1, 41, 140, 9, -1, -1, 55, 197, 118, 212,
                -1, -1, 51, 27, 50, 113, 50, 138, -1, 224,
                174, -1, 239, -1, -1, 140, -1, 230, 230, 35,
                163, -1, -1, 38, -1, -1, -1, -1, 140, 140,
                -1, -1, 155, -1, 182, 149, -1, -1, 162, 2,
                -1, -1, 159, 212, -1, -1, 102, 155, -1, -1,
                73, 212, 163, -1, 239, -1, 149, 230, 239, 175,
                129, 116, 241, -1, -1, -1, -1, 51, 80, 195,
                -1, -1, -1, 230, 79, 149, -1, 38, -1, 21,
                49, -1, 73, -1, 38, 2, -1, 143, 197, 211,
                -1, -1, 138, -1, 2, 212, -1, -1, 148, 148,
                79, 199, -1, 118, 155, 212, 146, 117, -1, 49,
                175, 136, 230, 211, -1, -1, 140, -1, 109, 84,
                159, -1, -1, -1, -1, 38, -1, -1, 240, -1,
                239, -1, 175, 2, -1, 230, 43, -1, 226, 241,
                175, 239, -1, -1, 240, 217, 163, 27, -1, -1,
                21, -1, 2, -1, 229, 2, 27, -1, 230, -1,
                46, 49, 43, 27, 149, 211, -1, -1, 42, 27,
                -1, 140, 9, 221, 117
        };
    }

    public static void computeScore(byte b, Component compoment) {
        if (paused2) return;
        compoment.state = b;
        drawNode(compoment);
        setShortSlot(0, ((short[]) ((Component) compoment.slots[2]).slots[1])[0], compoment);
    }

    private static void selectLevel(int i, Component component) {
        if (locked2) return;
        Component frameHolder = (Component) component.slots[13];
        int frame;
        // Maps i to a frame: 5 and up gives 7, 3..4 gives 6, 1..2 gives 5, -2..0 gives 2, -4..-3
        // gives 3, below -4 gives 4.
        if (locked2)
            frame = 0;
        else if (i >= 5)
            frame = 7;
        else if (i >= 3)
            frame = 6;
        else if (i >= 1)
            frame = 5;
        else if (i >= -2)
            frame = 2;
        else if (i >= -4)
            frame = 3;
        else
            frame = 4;
        selectFrame(frame, frameHolder);
    }

    public static void addToList(Component component, Component owner) {
        // Keeps the owner's list free of duplicates; indexOf matches by equals.
        if (!(((Vector) owner.slots[1]).indexOf(component) >= 0)) ((Vector) owner.slots[1]).addElement(component);
    }

    public static int computeIndex(byte b, Component component) {
        if (component.kind == 68) return 2 == b ? 0 : Ops.resolveIndex(Ops.slotOffset(b, component) + 0, component);
        return 2 == b ? 0 : Ops.resolveIndex(Ops.slotOffset(b, component) + 0, component);
    }

    /**
     * Moves counter 0 one step toward zero in the asked direction and reports whether it moved; a
     * zero counter never changes, and true only decrements a positive value.
     */
    public static boolean stepCounter(boolean bool, Component component) {
        if (dirty4) return false;
        if (bool && getCounter(0, component) > 0) {
            Ops.setCounter(0, getCounter(0, component) - 1, component);
            return true;
        }
        if (!bool && getCounter(0, component) < 0) {
            Ops.setCounter(0, getCounter(0, component) + 1, component);
            return true;
        }
        return false;
    }

    public static boolean checkAll(Component component, int x, int y, Component compo) {
        boolean isDialog = false;
        for (int i = 0; i < Ops.getCount(0,compo); i++) {
            isDialog = Ops.hitTest(component,x,y,((Component[])compo.slots[8])[i]);
        }
        if (!isDialog && !Ops.hitTest(component,x,y,(Component)compo.slots[5]) )
            return false;
        return true;
    }

    /**
     * Standard CRC-32 with the reflected polynomial 0xEDB88320, starting at and finishing with an
     * XOR of 0xFFFFFFFF; e.g. the ASCII bytes "123456789" give 0xCBF43926, and len 0 gives 0.
     */
    public static long crc32(byte[] bytes, int off, int len) {
        long crc = 0xFFFFFFFFL;
        // The 256-entry table is rebuilt on every call, so each call costs the table setup plus
        // one lookup per byte.
        long[] crcTable = new long[256];

        // Generate CRC table
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320L ^ (c >> 1);
                } else {
                    c = c >> 1;
                }
            }
            crcTable[n] = c;
        }

        for (int n = off; n < len + off; n++) {
            // The byte is sign-extended into the long, but the mask to 0xFF keeps only its low 8
            // bits, so negative bytes index the table correctly.
            crc = crcTable[(int)(crc ^ bytes[n]) & 0xFF] ^ (crc >> 8);
        }

        return crc ^ 0xFFFFFFFFL;
    }

    /**
     * Hands the first N children to the caller in a new array, clears them from slots[3] and
     * resets the count to 0; returns null while paused2 is set.
     */
    public static Component[] takeChildren(Component component) {
        if(paused2) return null;
        Component[] tempElements = new Component[Ops.getIndexValue(0,component)];
        for (int i = 0; i < Ops.getIndexValue(0,component); i++)
        {
            tempElements[i] = ((Component[])component.slots[3])[i];
            ((Component[])component.slots[3])[i] = null;
        }
        Ops.setIndexValue(0,0,component);
        return tempElements;
    }

    public static int readPrimary(Component component) {
        // Kind 89 always reads the stored counter; other kinds read slots[2]'s width while
        // triggered.
        if (component.kind == 89) return getCounter(0, component);
        return isTriggered(component) ? getWidth((Component) component.slots[2]) : getCounter(0, component);
    }

    public static int readSecondary(Component component) {
        if (component.kind == 89) return getCounter(1, component);
        return isTriggered(component) ? getHeight((Component) component.slots[2]) : getCounter(1, component);
    }

    public static boolean isSeparator(Component component) {
        // Only the low byte of mode is compared: modes 2, 3 and 4 count, except for kinds 229, 224
        // and 47.
        if (component.kind != 229 && component.kind != 224 && component.kind != 47) return (byte)component.mode == 3 || (byte)component.mode == 4 || 2 == (byte)component.mode;
        return false;
    }

    private static int computeFlags(byte b, boolean first, boolean second, BitStream stream) {
        return Ops.packFlags(stream.data, b, first, second, true, stream.info);
    }

    public static Component findActiveChild(Component component) {
        Component[] btns = (Component[]) ((Component[]) component.slots[6]);
        for (int i = 0; i < getBucket(1,component); i++) if (hasItems(btns[i])) if (containsNode(getOwner(btns[i]), (Component) component.slots[9])) return btns[i];
        // Falls back to the first entry, so slots[6] must hold at least one.
        return btns[0];
    }

    public static void resetChildren(Component comp) {
        if (comp.kind != 204) {
            for (int i = 0; i < getCounter(0, comp); i++) {
                Ops.markChild(false, ((Component[]) comp.slots[2])[i]);
            }
        } else Ops.setCounter(1, 0, comp);
    }

    public static void releaseHandle(boolean invalidate, Component compoment) {
        if(locked) return;
        // Detach before dispose, then clear the slot so a repeat call does nothing.
        if (((Component)compoment.slots[18]) != null) {
            Ops.detach((Component)compoment.slots[18], compoment);
            disposeNode((Component)compoment.slots[18]);
            compoment.slots[18] = null;
        }
        if(invalidate) Ops.invalidate(compoment);
    }

    public static void refreshState(Component component) {
        if (animating) return;
        if(!Ops.isBusy((Component)component.slots[3])) {
            Ops.setLayer((byte)0, component);
            if(Ops.isVisible(Ops.getView(getChild16(currentRoot()))) && getLevel2(component) == 0) {
                Ops.showDefault(component);
            }
        }
    }

    private static void updateSlot(byte b, Component compoment) {
        addToList(((Component[])compoment.slots[11])[b], (Component)compoment.slots[17]);
        // Caps the low byte of short 6 at 1.
        if (1 < (byte)Ops.readShort(6, compoment)) setShortSlot(6, (short)1, compoment);
    }

    private static Component lookupCell(int i, Component compoment) {
        if (paused2) return null;
        // Stage and index 1 are reset before selectRow so the lookup reads only what selectRow
        // sets.
        compoment.stage = 0;
        Ops.setIndexValue(1, 0, compoment);
        Ops.selectRow(i, compoment);
        return ((Component[][]) compoment.slots[4])[(byte) compoment.stage][Ops.getIndexValue(1, compoment)];
    }

    public static void initWithCoords(short state, short mode, short value, short stage, Component component) {
        setUpdating(true, currentRoot());
        component.state = state;
        component.mode = mode;
        setShortSlot(0, value, component);
        component.stage = stage;
        checkStatus(component);
        setUpdating(true, currentRoot());
    }

    public static int scaleValue(int offset, int base, Component component) {
        // Fixed-point scale: the factor times (16*base - 4*offset), shifted right 16; e.g. factor
        // 65536, base 1, offset 0 gives 16. The product is computed in int and wraps before the
        // shift.
        return ((int[]) component.slots[3])[0] * (16 * base - 4 * offset) >> 16;
    }

    public static void setFlag(boolean bool, Component component) {
        // Other kinds forward to the root's child 20 and mark this node with stage 1. That child
        // must be kind 13, or the call recurses without end.
        if (component.kind != 13) {
            setFlag(bool, getChild20(currentRoot()));
            component.stage = 1;
            return;
        }
        if (dirty2) return;
        component.phase = (short) (bool ? 1 : 0);
    }

    public static void linkPair(Component first, Component second, Component target) {
        if(paused) return;
        Component firstCopy;
        if(first != null) {
            firstCopy = new Component(first, 78);
        } else firstCopy = new Component(78);
        attachChild(firstCopy, (Component)target.slots[21]);
        Component secondCopy;
        if(second != null) {
            secondCopy = new Component(second, 78);
        } else secondCopy = new Component(78);
        attachChild(secondCopy, (Component) target.slots[20]);
    }

    public static void setMode(byte b, Component component) {
        if (component.kind != 97) component.phase = b;
        else if (Ops.resolveIndex(b, component) != -1) component.phase = b;
        else component.phase = 3;
    }

    /**
     * Appends a terminated byte string in place, growing slots[0] first to fit both lengths.
     */
    public static Component appendBytes(byte[] bytes, Component component) {
        Ops.ensureCapacity(cStringLength((byte[]) component.slots[0]) + cStringLength(bytes), component);
        // Read after ensureCapacity so that whatever array it leaves in slots[0] is the one
        // written into.
        byte[] buffer = (byte[]) component.slots[0];
        // The extra byte carries the source's terminator along.
        copyBytes(buffer, bytes, cStringLength(buffer), 0, cStringLength(bytes) + 1);
        return component;
    }

    /**
     * Removes every node in the chain that contains (x, y).
     */
    private static void removeMatching(Component list, int x, int y) {
        Component node = ((Component) list.slots[0]);
        while (node != null) {
            if (containsPoint(x, y, node)) {
                Component removed = node;
                // The next link is taken before removal so the walk continues past the unlinked
                // node.
                node = ((Component) node.slots[0]);
                Ops.remove(removed);
            } else node = ((Component) node.slots[0]);
        }
    }

    /**
     * Recurses down slots[3] until kind 121, so every node on that chain before it needs a
     * non-null next.
     */
    public static void flushNode(Component component) {
        if(component.kind != 121) {
            Component next = (Component) component.slots[3];
            refreshTop((Component) component.slots[2]);
            flushNode(next);
            Ops.setOrigin(0, 0, next);
        } else component.stage = 0;
    }

    public static int readIndexed(int i, Component component) {
        return ((int[])((Component)getItem(0,(Component)component.slots[4])).slots[1])[i];
    }

    private static Component fetchAt(short s, int index, Component component) {
        return (Component)getItem(index + s * 2, (Component)((Component) component.slots[3]).slots[1]);
    }

    public static void updateFromChild(Component compoment) {
        if(locked) return;
        Component target = (Component)compoment.slots[14];
        applyTilt((byte)Ops.getSelection(getChild3((Component)compoment.slots[15])).stage, target);
    }

    /**
     * slots is only replaced when i0 is non-zero; otherwise i2, i4 and i6 index the existing array
     * and must lie inside it.
     */
    public static void setupNode(short kind, int i0, int i1, int i2, int i3, int i4, int i5, int i6, Component component) {
        component.kind = kind;
        if(i0 != 0) component.slots = new Object[i0];
        if(i1 != 0) component.slots[i2] = new short[i1];
        if(i3 != 0) component.slots[i4] = new int[i3];
        if(i5 != 0) component.slots[i6] = new long[i5];
    }

    public static void checkStatus(Component component) {
        if (component.kind != 22) return;
        if (Ops.readShort(1, component) != 0 && Ops.readShort(5, component) != getShortD(component)) wrapText(component);
    }

    /**
     * state is 0 while waiting and 1 after. Each failed advanceTime step sets the waiting flag,
     * and the loop has no exit until isEnabledOk returns true.
     */
    public static void waitUntilDone(Component component) {
        if (animating) return;
        component.state = 0;
        Ops.setWaiting(false, component);
        while (!isEnabledOk(component))
            if (!advanceTime(4000, true, component)) Ops.setWaiting(true, component);
        component.state = 1;
    }

    /**
     * Clamps to 1..3 only when attribute 1 is set and isNegative holds; e.g. 5 gives 3, 0 gives 1,
     * 2 stays 2. Otherwise the raw value is returned.
     */
    public static int clampedLevel(short s, Component component) {
        int i = getIntAt(s, 6, component);
        int result = i;
        if (Ops.hasAttribute(s, (byte)1, component) && isNegative(s, component)) {
            int capped = i;
            if (3 < i) capped = 3;
            int clamped = capped;
            if (1 > capped) clamped = 1;
            result = clamped;
        }
        return result;
    }

    public static void wireNodes(Component first, Component second, Component target) {
        Ops.beginUpdate(currentRoot());
        target.slots[1] = first;
        target.slots[3] = second;
        target.slots[0] = null;
        refreshTop((Component) target.slots[4]);
    }

    public static void initPair(boolean entrant, Component component) {
        component.slots[0] = null;
        component.slots[2] = null;
        component.phase = (short) (entrant ? 1 : 0);
        component.slots[0] = new Component[2];
        component.slots[2] = new Component[2];
    }

    public static void handleOpcode(Component component) {
        switch (component.kind) {
            case 215 -> setShortSlot(5, (short) 1, component);
            // Kind 244 delegates to slots[14] unless locked; all other kinds do nothing.
            case 244 -> {if(locked) break; handleOpcode((Component) component.slots[14]);}
        }
    }

    public static void clearFirst2(Component component) {
        if ((Component) component.slots[0] != null) {
            Ops.setIndexValue(1, -1, Ops.getCursor(currentRoot()));
            component.slots[0] = null;
        }
    }

    public static void copyPair(Component child, Component pair) {
        linkNode(child, ((Component) pair.slots[1]));
        Ops.link(child, (Component) pair.slots[2]);
    }

    /**
     * The input needs at least four entries; any beyond the fourth are ignored.
     */
    public static short[] cloneQuad(short[] shorts) {
        short[] copy = new short[4];
        copy[0] = shorts[0];
        copy[1] = shorts[1];
        copy[2] = shorts[2];
        copy[3] = shorts[3];
        return copy;
    }

    /**
     * Walks up through slots[2] until kind 60. A chain with no kind 60 reaches null and throws
     * NullPointerException. Returns null while animating.
     */
    public static Component findRoot(Component c) {
        if(c.kind != 60) {
            return !animating ? findRoot((Component) c.slots[2]) : null;
        }
        return (Component) c.slots[1];
    }

    public static void initLayers(int index, Component component) {
        Ops.setup(index, component);
        Component layer = new Component(true, true, 186);
        component.slots[13] = layer;
        appendChild2((Component) component.slots[13], component);
        Component frame = new Component(7);
        component.slots[12] = frame;
        appendChild2((Component) component.slots[12], component);
    }

    public static void setLevel(int i, Component component) {
        boolean enabled = i != 0;
        // Zero attaches an empty-text child before the flag is cleared.
        if (!enabled) attachChild(new Component(Ops.encodeString(""), 78), component);
        setFlag2(enabled, ((Component) component.slots[0]));
        Ops.setLevelValue((byte) i, ((Component) component.slots[0]));
    }

    public static int copyInto(Component source, int length, byte[] buffer, int offset) {
        readFully(buffer, offset, length, (Component) source.slots[2]);
        // Returns the offset just past the block, ready for the next read.
        return offset + length;
    }

    /**
     * Returns the target array so calls can be chained.
     */
    public static short[] copyQuadInto(short[] from, short[] into) {
        into[0] = from[0];
        into[1] = from[1];
        into[2] = from[2];
        into[3] = from[3];
        return into;
    }

    /**
     * Rectangle overlap test with inclusive edges: an offset x of 10 and width 4 cover 10..13.
     */
    public static boolean inBounds(Slot slot, int i, Component area, int x, int y) {
        x += getShortAt4(i,slot);
        y += Ops.slotY(i,slot);
        int right = x + getShortAt2(i,slot) - 1;
        int bottom = y + getShortAt3(i,slot) - 1;
        // Overlaps unless the rect starts past firstIndex/lastIndex or ends before
        // getLeft/getShortC of the area.
        if (!(x > firstIndex(area) || y > lastIndex(area) || right < Ops.getLeft(area) || bottom < getShortC(area))) return true;
        return false;
    }

    public static boolean hasFlag2(Component component) {
        // Same upward walk through slots[3], ending at kind 81; returns false while animating.
        if(component.kind != 81) return !(animating) ? hasFlag2((Component)component.slots[3]) : false;
        return Ops.checkFlag(false, component);
    }

    public static void refreshChildren(Component component) {
        switch (component.kind != 6 ? component.kind : 0) {
            case 7: refreshTop(((Component[])component.slots[2])[1]); flushNode(((Component[])component.slots[2])[1]); break;
        }
    }

    public static void tryPlace(Component component, byte index, int x, int y, byte frame, Component owner) {
        if(paused) return;
        // Draws only when x is in -5..175 and y in -4..207; anything further out is skipped.
        if (x > -6 && x < 176 && y > -5 && y < 208) Ops.drawSprite(frame, component, (short) x, (short) y,((short) 0),((short) 0),false,false, (Slot)((Drawable[])owner.slots[10])[index]);
    }

    public static Component createSprite(short id, int x, int y, boolean bound, Component owner) {
        if(loaded) return null;
        Component sprite = Ops.newSprite((Component)owner.slots[4], id,x,y,bound);
        if(bound) Ops.bindParent(sprite, ((Component)owner.slots[3]));
        renderNodeInto(sprite, owner);
        return sprite;
    }

    public static void drawWith(Component component, int frame, int x, int y, int width, int height, boolean flipX, boolean flipY, Component owner) {
        Ops.drawSprite(frame, component, (short) x,((short) y),((short) width),((short) height),flipX,flipY, (Slot)owner.slots[4]);
    }

}
