import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Holds engine-wide state in static fields and static helpers that work on Component slots; the
 * static block below sets every flag's starting value.
 */
public final class CityEngine {
    public static Component currentNode;
    /**
     * rewriteNode skips kind 40 while this is set.
     */
    /**
     * Each of updatingViewMap, updatingCityView, updatingCity, updatingMarkers, updatingTileMap,
     * updatingModeRecord and updatingInfoPanel makes release skip one kind entirely, leaving its
     * slots set.
     */
    /**
     * When set, each of these flags makes rewrite return early for one kind: updatingViewMap for
     * 40, updatingSession for 58, updatingCityView for 244, updatingTileMap for 106,
     * updatingMarkers for 64, updatingCity for 10 and updatingInfoPanel for 128. The flag
     * updatingModeRecord instead forces the value stored for kind 112 to 0.
     */
    public static boolean updatingViewMap;
    public static boolean enabled = true;
    public static simcitysocieties midlet;
    public static Renderer context;
    /**
     * rewriteNode skips kind 58 while this is set.
     */
    public static boolean updatingSession;
    public static int[] tileCounts;
    public static boolean updatingOther;
    public static Component drawTarget;
    public static boolean updatingWorld;
    public static Component lastNode;
    /**
     * rewriteNode skips kind 244 while this is set.
     */
    public static boolean updatingCityView;
    public static boolean updatingModeRecord;
    public static boolean active;
    public static Object lock;
    public static boolean updatingGroups;
    public static boolean updatingPopulation;
    public static boolean active2;
    /**
     * rewriteNode skips kind 106 while this is set, leaving its data slots in place.
     */
    public static boolean updatingTileMap;
    public static simcitysocieties cityView;
    /**
     * rewriteNode skips kind 64 while this is set.
     */
    public static boolean updatingMarkers;
    public static short[] shortBuffer;
    /**
     * rewriteNode skips kind 10 while this is set.
     */
    public static boolean updatingCity;
    /**
     * rewriteNode skips kind 128 while this is set.
     */
    public static boolean updatingInfoPanel;


    static {
        byte[] bytes = {-1, -1, -1, -1, -1};
        lock = new Object();
        active2 = false;
        updatingOther = false;
        updatingModeRecord = false;
        tileCounts = new int[8];
        updatingGroups = false;
        updatingCityView = false;
        updatingViewMap = false;
        updatingMarkers = false;
        updatingPopulation = false;
        updatingWorld = false;
        active = true;
        updatingSession = false;
        updatingCity = false;
        updatingTileMap = false;
        updatingInfoPanel = false;
        shortBuffer = new short[]{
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

    public static void setStateAndDraw(byte b, Component component) {
        if (updatingGroups) return;
        component.state = b;
        drawNode(component);
        setShortSlot(0, ((short[]) ((Component) component.slots[2]).slots[1])[0], component);
    }

    private static void selectLevel(int i, Component component) {
        if (updatingInfoPanel) return;
        Component frameHolder = (Component) component.slots[13];
        int frame;
        // Maps i to a frame: 5 and up gives 7, 3..4 gives 6, 1..2 gives 5, -2..0 gives 2, -4..-3
        // gives 3, below -4 gives 4.
        if (updatingInfoPanel)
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
        if (component.kind == 68) return 2 == b ? 0 : resolveIndex(slotOffset(b, component) + 0, component);
        return 2 == b ? 0 : resolveIndex(slotOffset(b, component) + 0, component);
    }

    /**
     * Moves counter 0 one step toward zero in the asked direction and reports whether it moved; a
     * zero counter never changes, and true only decrements a positive value.
     */
    public static boolean stepCounter(boolean bool, Component component) {
        if (updatingPopulation) return false;
        if (bool && getCounter(0, component) > 0) {
            setCounter(0, getCounter(0, component) - 1, component);
            return true;
        }
        if (!bool && getCounter(0, component) < 0) {
            setCounter(0, getCounter(0, component) + 1, component);
            return true;
        }
        return false;
    }

    public static boolean checkAll(Component component, int x, int y, Component panel) {
        boolean hit = false;
        for (int i = 0; i < getIntValue(0, panel); i++) {
            hit |= hitTest(component,x,y,((Component[])panel.slots[8])[i]);
        }
        if (!hit && !hitTest(component,x,y,(Component)panel.slots[5]) )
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
     * resets the count to 0; returns null while updatingGroups is set.
     */
    public static Component[] takeChildren(Component component) {
        if(updatingGroups) return null;
        Component[] children = new Component[findIndex(0,component)];
        for (int i = 0; i < findIndex(0,component); i++)
        {
            children[i] = ((Component[])component.slots[3])[i];
            ((Component[])component.slots[3])[i] = null;
        }
        setIndex(0,0,component);
        return children;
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

    private static int charWidth(byte b, boolean first, boolean second, BitStream stream) {
        return charAdvance(stream.data, b, first, second, true, stream.spacing);
    }

    public static Component findActiveChild(Component component) {
        Component[] btns = (Component[]) component.slots[6];
        for (int i = 0; i < getBucket(1,component); i++) if (isOn(btns[i])) if (containsNode(getParentNode(btns[i]), (Component) component.slots[9])) return btns[i];
        // Falls back to the first entry, so slots[6] must hold at least one.
        return btns[0];
    }

    public static void resetChildren(Component comp) {
        if (comp.kind != 204) {
            for (int i = 0; i < getCounter(0, comp); i++) {
                markChild(false, ((Component[]) comp.slots[2])[i]);
            }
        } else setCounter(1, 0, comp);
    }

    public static void releaseHandle(boolean invalidate, Component component) {
        if(updatingCityView) return;
        // Detach before dispose, then clear the slot so a repeat call does nothing.
        if (((Component)component.slots[18]) != null) {
            detach((Component)component.slots[18], component);
            disposeNode((Component)component.slots[18]);
            component.slots[18] = null;
        }
        if(invalidate) invalidate(component);
    }

    public static void refreshState(Component component) {
        if (updatingCity) return;
        if(!isBusy((Component)component.slots[3])) {
            setLayer((byte)0, component);
            if(isOn(getView(getChild16(currentRoot()))) && getLevel2(component) == 0) {
                showDefault(component);
            }
        }
    }

    private static void updateSlot(byte b, Component component) {
        addToList(((Component[])component.slots[11])[b], (Component)component.slots[17]);
        // Caps the low byte of short 6 at 1.
        if (1 < (byte)readShort(6, component)) setShortSlot(6, (short)1, component);
    }

    private static Component lookupCell(int i, Component component) {
        if (updatingGroups) return null;
        // Stage and index 1 are reset before selectRow so the lookup reads only what selectRow
        // sets.
        component.stage = 0;
        setIndex(1, 0, component);
        selectRow(i, component);
        return ((Component[][]) component.slots[4])[(byte) component.stage][findIndex(1, component)];
    }

    public static void initWithCoords(short state, short mode, short value, short stage, Component component) {
        setUpdating(true, currentRoot());
        component.state = state;
        component.mode = mode;
        setShortSlot(0, value, component);
        component.stage = stage;
        checkStatus(component);
        setUpdating(false, currentRoot());
    }

    public static int scaleValue(int offset, int base, Component component) {
        // Fixed-point scale: the factor times (16*base - 4*offset), shifted right 16; e.g. factor
        // 65536, base 1, offset 0 gives 16. The product is computed in int and wraps before the
        // shift.
        return ((int[]) component.slots[3])[0] * (16 * base - 4 * offset) >> 16;
    }

    public static void setFlag(boolean on, Component component) {
        // Other kinds forward to the root's child 20 and mark this node with stage 1. That child
        // must be kind 13, or the call recurses without end.
        if (component.kind != 13) {
            setFlag(on, getChild20(currentRoot()));
            component.stage = 1;
            return;
        }
        if (updatingOther) return;
        component.phase = (short) (on ? 1 : 0);
        // The root's holder carries the options' sound switch (-83/-84, the settings): the sound
        // node plays by it (isSoundEnabled), and turned off it stops what plays.
        if (component == getChild20(currentRoot())) {
            setRunning(on, getSoundNode());
            if (!on) {
                stopAll(getSoundNode());
            }
        }
    }

    public static void linkPair(Component first, Component second, Component target) {
        if(updatingViewMap) return;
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
        // setMode2's two: the city mode record (kind 81) keeps its mode in stage, where
        // dispatchAction reads it; the city (kind 10) in mode, as its save record has it.
        if (component.kind == 81) component.stage = b;
        else if (component.kind == 10) component.mode = b;
        else if (component.kind != 97) component.phase = b;
        else if (resolveIndex(b, component) != -1) component.phase = b;
        else component.phase = 3;
    }

    // Sound channel: keeps its mode and copies it onto its current sound entry (slots[0]).
    public static void setMode(short mode, Component channel) {
        channel.mode = mode;
        if (channel.slots[0] != null) ((Component) channel.slots[0]).mode = mode;
    }

    /**
     * Appends a terminated byte string in place, growing slots[0] first to fit both lengths.
     */
    public static Component appendBytes(byte[] bytes, Component component) {
        ensureTextCapacity(cStringLength((byte[]) component.slots[0]) + cStringLength(bytes), component);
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
                remove(removed);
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
            setOrigin(0, 0, next);
        } else component.stage = 0;
    }

    public static int readIndexed(int i, Component component) {
        return ((int[])((Component)objectAt(0,(Component)component.slots[4])).slots[1])[i];
    }

    private static Component fetchAt(short proto, int index, Component component) {
        return (Component)objectAt(index + proto * 2, (Component)((Component) component.slots[3]).slots[1]);
    }

    public static void updateFromChild(Component component) {
        if(updatingCityView) return;
        Component target = (Component)component.slots[14];
        applyTilt((byte)getSelection(getChild3((Component)component.slots[15])).stage, target);
    }

    /**
     * slots is only replaced when slotCount is non-zero; otherwise shortSlot, intSlot and longSlot index the existing array
     * and must lie inside it.
     */
    public static void setupNode(short kind, int slotCount, int shortCount, int shortSlot, int intCount, int intSlot, int longCount, int longSlot, Component component) {
        component.kind = kind;
        if(slotCount != 0) component.slots = new Object[slotCount];
        if(shortCount != 0) component.slots[shortSlot] = new short[shortCount];
        if(intCount != 0) component.slots[intSlot] = new int[intCount];
        if(longCount != 0) component.slots[longSlot] = new long[longCount];
    }

    // renderNodeInto's form: the size (width short 0, height stage) and the extent that getExtent reads back.
    public static void setupNode(short width, short height, int extent, Component component) {
        setSize(width, height, component);
        applyByte((byte) extent, component);
    }

    public static void checkStatus(Component component) {
        if (component.kind != 22) return;
        if (readShort(1, component) != 0 && readShort(5, component) != getShortD(component)) wrapText(component);
    }

    /**
     * state is 0 while waiting and 1 after. Each failed advanceTime step sets the waiting flag,
     * and the loop has no exit until isEnabledOk returns true.
     */
    public static void waitUntilDone(Component component) {
        if (updatingCity) return;
        component.state = 0;
        setWaiting(false, component);
        while (!isEnabledOk(component))
            if (!advanceTime(4000, true, component)) setWaiting(true, component);
        component.state = 1;
    }

    /**
     * Clamps to 1..3 only when attribute 1 is set and isNegative holds; e.g. 5 gives 3, 0 gives 1,
     * 2 stays 2. Otherwise the raw value is returned.
     */
    public static int clampedLevel(short row, Component component) {
        int i = tableValue(row, 6, component);
        int result = i;
        if (hasAttribute(row, (byte)1, component) && isNegative(row, component)) {
            int capped = i;
            if (3 < i) capped = 3;
            int clamped = capped;
            if (1 > capped) clamped = 1;
            result = clamped;
        }
        return result;
    }

    public static void wireNodes(Component first, Component second, Component target) {
        beginUpdate(currentRoot());
        target.slots[1] = first;
        target.slots[3] = second;
        target.slots[0] = null;
        refreshTop((Component) target.slots[4]);
    }

    public static void initPair(boolean on, Component component) {
        component.slots[0] = null;
        component.slots[2] = null;
        component.phase = (short) (on ? 1 : 0);
        component.slots[0] = new Component[2];
        component.slots[2] = new Component[2];
    }

    // renderNodeInto's form: the same pair, with the source as its first entry.
    public static void initPair(Component source, boolean on, Component component) {
        initPair(on, component);
        ((Component[]) component.slots[0])[0] = source;
    }

    public static void handleOpcode(Component component) {
        switch (component.kind) {
            case 215: setShortSlot(5, (short) 1, component); break;
            // Kind 244 delegates to slots[14] unless updatingCityView is set; all other kinds do nothing.
            case 244: {if(updatingCityView) break; handleOpcode((Component) component.slots[14]);} break;
        }
    }

    public static void clearFirst2(Component component) {
        if ((Component) component.slots[0] != null) {
            setIndex(1, -1, getCursor(currentRoot()));
            component.slots[0] = null;
        }
    }

    public static void copyPair(Component child, Component pair) {
        linkNode(child, ((Component) pair.slots[1]));
        link(child, (Component) pair.slots[2]);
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
     * NullPointerException. Returns null while updatingCity is set.
     */
    public static Component findRoot(Component c) {
        if(c.kind != 60) {
            return !updatingCity ? findRoot((Component) c.slots[2]) : null;
        }
        return (Component) c.slots[1];
    }

    public static void initLayers(int index, Component component) {
        setup(index, component);
        Component layer = new Component(true, true, 186);
        component.slots[13] = layer;
        appendChild2((Component) component.slots[13], component);
        Component frame = new Component(7);
        component.slots[12] = frame;
        appendChild2((Component) component.slots[12], component);
    }

    public static void setLevel(int i, Component component) {
        // Covered by the guard that dispatchUpdate raises for kind 64, which calls it on a kind-64
        // node (one with no slot 4 and a null slot 0).
        if (updatingMarkers) return;
        boolean enabled = i != 0;
        // Zero attaches an empty-text child before the flag is cleared.
        if (!enabled) attachChild(new Component(fromString(""), 78), component);
        setWidgetEnabled(enabled, ((Component) component.slots[0]));
        setLevelValue((byte) i, ((Component) component.slots[0]));
    }

    public static int copyInto(Component source, int length, byte[] buffer, int offset) {
        readFully(buffer, offset, length, (Component) source.slots[2]);
        // Returns the offset just past the block, ready for the next read.
        return offset + length;
    }

    // Copies the source's text into the target text node, replacing what it held.
    public static void copyInto(Component source, Component target) {
        byte[] text = (byte[]) source.slots[0];
        fillBytes(text, 0, cStringLength(text), target);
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
        y += slotY(i,slot);
        int right = x + getShortAt2(i,slot) - 1;
        int bottom = y + getShortAt3(i,slot) - 1;
        // Overlaps unless the rect starts past firstIndex/lastIndex or ends before
        // getLeft/getShortC of the area.
        if (!(x > firstIndex(area) || y > lastIndex(area) || right < getLeft(area) || bottom < getShortC(area))) return true;
        return false;
    }

    public static boolean hasFlag2(Component component) {
        // Same upward walk through slots[3], ending at kind 81; returns false while updatingCity is set.
        if(component.kind != 81) return !(updatingCity) ? hasFlag2((Component)component.slots[3]) : false;
        return checkFlag(false, component);
    }

    public static void refreshChildren(Component component) {
        switch (component.kind != 6 ? component.kind : 0) {
            case 7: refreshTop(((Component[])component.slots[2])[1]); flushNode(((Component[])component.slots[2])[1]); break;
        }
    }

    public static void tryPlace(Component component, byte index, int x, int y, byte frame, Component owner) {
        if(updatingViewMap) return;
        // Draws only when x is in -5..175 and y in -4..207; anything further out is skipped.
        if (x > -6 && x < 176 && y > -5 && y < 208) drawSprite(frame, component, (short) x, (short) y,((short) 0),((short) 0),false,false, ((Slot[])owner.slots[10])[index]);
    }

    public static Component createSprite(short id, int x, int y, boolean bound, Component owner) {
        if(updatingTileMap) return null;
        Component sprite = newSprite((Component)owner.slots[4], id,x,y,bound);
        if(bound) bindParent(sprite, ((Component)owner.slots[3]));
        renderNodeInto(sprite, owner);
        return sprite;
    }

    public static void drawWith(Component component, int frame, int x, int y, int width, int height, boolean flipX, boolean flipY, Component owner) {
        drawSprite(frame, component, (short) x,((short) y),((short) width),((short) height),flipX,flipY, (Slot)owner.slots[4]);
    }


/**
 * Static helpers over Component nodes, plus shared state. Each updating flag, when set, makes the
 * methods that test it return early with false, 0 or null.
 */

    // Linear congruential step on the seed kept in the current node; returns a value in [low, high].
    public static short nextRandom(short low, short high) {
        // Equal bounds return without advancing the seed, so they consume no step of the sequence.
        if (high == low) {
            return low;
        }
        // The seed lives in counter 0 of the current node, and int overflow wraps it modulo 2^32,
        // so every call advances one shared sequence.
        int seed = getCounter(0, currentNode) * 214013 + 2531011;
        setCounter(0, seed, currentNode);
        // Bits 16..30 give 0..32767, reduced modulo the range size. With low 2 and high 5 the
        // result is 2 + (r % 4), so 2..5. Callers must pass high >= low; high = low - 1 makes the
        // divisor zero.
        return (short) (low + (seed >> 16 & 0x7fff) % (high - low + 1));
    }

    public static void translate(int dx, int dy, short[] point) {
        point[0] = (short) (point[0] + dx);
        point[1] = (short) (point[1] + dy);
    }

    // The same move for a node, whose x is state and y is mode.
    public static void translate(int dx, int dy, Component node) {
        node.state = (short) (node.state + dx);
        node.mode = (short) (node.mode + dy);
    }

    // Lazily creates the node that also serves as the lock for sound playback.
    public static Component getSoundNode() {
        if ((Component) currentNode.slots[2] == null) {
            Component current = currentNode;
            Component node = new Component(161);
            current.slots[2] = node;
        }
        return (Component) currentNode.slots[2];
    }

    private static byte categoryOf(Component node) {
        Component table = (Component) node.slots[4];
        int category;
        // Column 12 values 0..2 map to themselves; any other value maps to 4, so 3 never occurs.
        switch (tableValue(rowOf(node), 12, table)) {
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
        int length = cStringLength((byte[]) node.slots[0]);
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
            setCounter(0, getCounter(0, parent) + 1, parent);
        }
        Component[] children = (Component[]) parent.slots[1];
        int count = getCounter(1, parent);
        setCounter(1, count + 1, parent);
        children[count] = child;
    }

    // Adds the child and marks the parent changed at (x, y) with the type and value.
    public static void addChild(Component child, byte type, int x, int y, byte value, Component parent) {
        if (updatingViewMap) return;
        addChild(child, parent);
        markChanged(x, y, type, value, parent);
    }

    public static void syncBounds(Component node) {
        if (node.kind != 181) {
            return;
        }
        setBounds((int) node.state, (int) node.mode, (int) getShort(0, node), (int) node.stage, node);
    }

    public static int tableEntry(byte offset, Component node) {
        return tableValue(node.state, 7 + offset, (Component) node.slots[4]);
    }

    public static void closeOverlay(Component node) {
        if (updatingCityView) {
            return;
        }
        if (isActive((Component) node.slots[14])) {
            Component overlay = (Component) node.slots[12];
            if (overlay.kind == 222) {
                dismiss(overlay);
                return;
            }
            closeView(overlay);
        }
    }

    public static void centerIn(short left, short top, short width, short height, Component node) {
        // Subtraction binds tighter than >>, so this is (width - nodeWidth) / 2, rounded down.
        // Width 100 and node width 40 give left + 30.
        node.state = (short) (left + (width - getShort(0, node) >> 1));
        node.mode = (short) (top + (height - node.stage >> 1));
    }

    public static void initList(Component node) {
        node.slots[2] = new Component[16];
        setCounter(1, 220, node);
        node.state = 0;
        node.stage = 0;
        setCounter(3, 0, node);
        setCounter(4, 0, node);
    }


    /**
     * Types 0 and 1 use the clamped value, and every other type uses the score. While
     * updatingPopulation is set it yields 0.
     */
    public static int selectLookup(byte type, Component node) {
        if (updatingPopulation) {
            return 0;
        }
        int extended;
        if (updatingPopulation) {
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
        moveTo(getX(node), y, child);
        invalidate(node);
    }

    public static int costOf(int first, int second, Component node) {
        if (node.kind != 168) {
            // For kinds other than 168 the cost is 4 per first unit plus 14 per second, so (2, 3)
            // costs 50.
            return first * 4 + second * 14;
        }
        return combine(first, second);
    }

    public static void setChildX(short x, Component node) {
        Component child = childAt(0, (Component) node.slots[7]);
        moveTo(x, getY(node), child);
        invalidate(node);
    }

    private static void clearEntries(Component node) {
        if (updatingInfoPanel) {
            return;
        }
        // The count is kept in byte field 2 (the ints of slot 6), and the array is dropped once its
        // entries are nulled.
        for (int i = 0; i < (byte) getIntValue(2, node); i++) {
            ((Component[]) node.slots[27])[i] = null;
        }
        node.slots[27] = null;
        setIntValue(2, 0, node);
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
                resetLeaf(child);
            }
        }
    }

    public static int visibleCount(Component node) {
        if (updatingCity) {
            return 0;
        }
        int hidden = 0;
        if (isSet(statusOf((Component) node.slots[6]))) {
            hidden = hiddenCount(activeView(node));
        }
        return getCounter(1, node) - hidden;
    }

    public static Component copyBytesTo(Component source, Component target) {
        write((byte[]) source.slots[0], 0, cStringLength((byte[]) source.slots[0]), target);
        return target;
    }

    public static boolean tryActivate(Component node) {
        if (updatingCity) {
            return false;
        }
        if (isOn(node) && isEnabled(node)) {
            if (isOpen(focusOf((Component) node.slots[2]))) {
                activate(node);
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
        if (updatingCityView) {
            return;
        }
        Component focus = focusOf(activeView(selectionOf((Component) node.slots[15])));
        if (isOpen(focus)) {
            closeView(focus);
        }
        finish(node);
    }

    /**
     * Kind 161 delegates to slot 0 until another kind is reached. That node then reports whether
     * the sound node's state is nonzero.
     */
    public static boolean isSoundEnabled(Component node) {
        if (node.kind != 161) {
            return getSoundNode().phase != 0;
        }
        return isSoundEnabled((Component) node.slots[0]);
    }

    /**
     * Nodes of kind 213 count while their state is nonzero. Other nodes count unless the low byte
     * of y is 4.
     */
    public static boolean isCounted(Component node) {
        if (node.kind != 213) {
            if ((byte) node.mode != 4) {
                return true;
            }
            return false;
        }
        return node.phase != 0;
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

    // The record list (root slot 10, int 0 is 1 once read): in its slot 1 a list (kind 139, as
    // childAt reads it) of the three kind-66 records, each of its own store: 0 the settings, 1 the
    // session's kind-64 part, 2 the city. A record read back whole (its crc32 holds, as release
    // wrote it) is flagged (stage): the city's flag is what -112 tests, and release writes a
    // flagged record back.
    public static void openRecords(Component root) {
        Component records = new Component(8);
        Component list = new Component(139);
        list.slots[6] = new Component[3];
        for (int i = 0; i < 3; i++) {
            Component record = new Component(fromString("city" + i), (byte) i, 16384, 0);
            byte[] stored = storeRecord((Component) record.slots[3], null, -1, false);
            if (stored != null && stored.length > headerSize() && stored.length <= 16384) {
                System.arraycopy(stored, 0, (byte[]) record.slots[1], 0, stored.length);
                setCounter(1, 0, record);
                if (readInt(record) == (int) crc32(stored, headerSize(), stored.length - headerSize())) {
                    setCounter(2, stored.length, record);
                    markChanged(true, record);
                }
            }
            ((Component[]) list.slots[6])[i] = record;
        }
        setUnits(3, list);
        records.slots[1] = list;
        setCounter(0, 1, records);
        root.slots[10] = records;
    }

    private static boolean anyOccupied(int column, int row, int size, Component map) {
        if (updatingTileMap) {
            return false;
        }
        // Tests the size-by-size square whose top-left corner is at column, row.
        for (int dx = 0; dx < size; dx++) {
            for (int dy = 0; dy < size; dy++) {
                if (isOccupied(column + dx, row + dy, size, map)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void disposeContent(Component node) {
        if (node.kind != 222) {
            disposeView((Component) node.slots[2]);
            return;
        }
        disposeView((Component) node.slots[1]);
    }

    public static void stopAll(Component node) {
        // The sound node is the lock shared with playerState, so stopping and querying players
        // never overlap. Only the first entry is stopped.
        synchronized (getSoundNode()) {
            for (int i = 0; i < 1; i++) {
                stop(((Element[]) node.slots[1])[i].target);
            }
        }
    }

    public static void setByteAt(int index, byte value, Component node) {
        // The index selects a byte of counter 0, 0..3, least significant first. For index 1 and
        // value 0xAB, bits 8..15 are cleared and then set to 0xAB00.
        int shift = index << 3;
        setCounter(0, ~(255 << shift) & getCounter(0, node), node);
        // Masking with 0xff keeps a negative byte from sign-extending into the upper bits.
        setCounter(0, (value & 0xff) << shift | getCounter(0, node), node);
    }

    private static void refreshTarget(Component node) {
        if (updatingOther) {
            return;
        }
        Component target = ((Element) node.slots[0]).target;
        if (target.kind != 13) {
            redraw(target);
            return;
        }
        refreshTarget(target);
    }

    public static boolean isMarked(Component node) {
        if (node.kind != 222) {
            return getShort(5, node) != 0;
        }
        return isMarked((Component) node.slots[1]);
    }

    /**
     * Each node in the slot 7 chain has field 0 zeroed, and the links are cut from the tail back
     * to the head.
     */
    private static void clearChain(Component node) {
        setShortSlot(0, (short) 0, node);
        if ((Component) node.slots[7] != null) {
            clearChain((Component) node.slots[7]);
            node.slots[7] = null;
        }
    }

    public static void initMenu(Component[] items, int selected, Component owner, int count, Component menu) {
        setCounter(0, selected, menu);
        menu.slots[8] = items;
        menu.slots[6] = owner;
        setCounter(1, count, menu);
        rebuild(menu);
    }

    public static void stopSound(Component node) {
        // Short 6 holding 4 marks the sound as stopped, so repeat calls do nothing.
        if ((byte) getShort(6, node) != 4) {
            stop((Component) node.slots[18]);
            deallocate((Component) node.slots[18]);
            setShortSlot(6, (short) 4, node);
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
        if (updatingCity) {
            return;
        }
        apply(extract((Component) activeView(node).slots[1]), node);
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

    /**
     * Kinds 197, 67 and 158 keep their height in short 2 rather than in the height field.
     */
    public static int heightOf(Component node) {
        short kind = node.kind;
        if (kind != 197 && kind != 67 && kind != 158) {
            return node.stage;
        }
        return getShort(2, node);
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
    public static int stateLevelOf(Component node) {
        short kind = node.kind;
        if (kind != 197 && kind != 67 && kind != 158) {
            return node.phase;
        }
        return getShort(1, node);
    }

    public static boolean canOpen(Component node) {
        if (updatingSession) {
            return false;
        }
        if (canInteract() && !isBusy((Component) node.slots[5])) {
            return true;
        }
        return false;
    }

    // The map is stored row by row, 50 tiles per row.
    private static void setTile(int column, int row, byte tile, byte extra, Component map) {
        if (updatingViewMap) {
            return;
        }
        byte[] tiles = (byte[]) map.slots[7];
        int index = column + row * 50;
        tiles[index] = tile;
        ((byte[]) map.slots[8])[index] = extra;
    }

    public static boolean isOn(Component node) {
        if (node.kind != 3) {
            return node.phase != 0;
        }
        return node.phase != 0;
    }

    public static void setToggle(boolean on, Component node) {
        // The event -127 is posted only on an actual change, carrying 1 for on and 0 for off.
        if ((on ? 1 : 0) != getShort(7, node)) {
            setShortSlot(7, (short) (on ? 1 : 0), node);
            int value;
            if (on) {
                value = 1;
            } else {
                value = 0;
            }
            applyAction(node, -127, value, node);
        }
    }

    public static void prepare(Component node) {
        // The population (kind 125, simulateUnits) starts its batch of the turn: no unit handled.
        if (node.kind == 125) {
            setStat(1, 0, node);
            return;
        }
        // A panel (initWithKind) asks for its children's packs and its own (int 1) in slots 9 and
        // 10, which isFullyResolved waits for and rewriteNode reads.
        if (isPanel(node)) {
            for (int i = 0; i < getIntValue(0, node); i++) {
                rewrite(((Component[]) node.slots[8])[i]);
            }
            node.slots[9] = allocate(getIntValue(1, node), (Component) currentRoot().slots[15]);
            node.slots[10] = ((Component) node.slots[9]).slots[1];
            return;
        }
        clear(node);
        Component next = (Component) objectAt(-1, (Component) node.slots[4]);
        node.slots[7] = next;
    }

    // The panels that initWithKind makes (their own pack, their children in slots[8]).
    public static boolean isPanel(Component node) {
        return node.kind == 128 || node.kind == 239 || node.kind == 82 || node.kind == 124 || node.kind == 200 || node.kind == 48;
    }

    public static void setSize(short width, short height, Component node) {
        repaint(true, currentScreen());
        setShortSlot(0, width, node);
        node.stage = height;
        layout(node);
        repaint(true, currentScreen());
    }

    private static void disposeFirst(Component node) {
        if (updatingMarkers) {
            return;
        }
        if ((Component) node.slots[1] != null) {
            dispose((Component) node.slots[1]);
            node.slots[1] = null;
        }
    }

    public static boolean isIdle(Component node) {
        if (updatingCityView) {
            return false;
        }
        if (node.mode == 0 && pendingCount(selectionOf((Component) node.slots[15])) == 0) {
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
        if (updatingSession) {
            return;
        }
        if ((Component) node.slots[2] != null) {
            dispose((Component) node.slots[2]);
            node.slots[2] = null;
        }
    }

    public static void resetFirst(Component node) {
        node.phase = 0;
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
        if (node.phase != 0) {
            if (notify) {
                notifyChild(true, (Component) node.slots[0]);
            }
            deactivate(node);
            node.stage = 1;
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
        if (node.phase == 0) {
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
        setValue(5, -1, node);
        node.state = (short) (on ? 1 : 0);
    }

    public static Component firstContent(Component node) {
        if (updatingTileMap) {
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
        Component source = resolveTarget((Component) node.slots[10]);
        Component target = resolveTarget((Component) node.slots[9]);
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
        if (updatingPopulation) {
            return;
        }
        for (int i = 0; i < amount; i++) {
            discard(true, itemAt(itemCount(list) - i - 1, list));
        }
    }

    public static void setRect(short x, short y, short width, short height, Component node) {
        node.state = x;
        node.mode = y;
        setShortSlot(0, width, node);
        node.stage = height;
    }

    private static Component contentFor(Component node) {
        if (node.kind != 215) {
            return contentOf(node);
        }
        return (Component) node.slots[19];
    }

    private static void reduceLimit(Component node) {
        if (updatingPopulation) {
            return;
        }
        ((int[]) node.slots[3])[3] = getCounter(7, node) * 75 / 100;
        setCounter(5, 75, node);
    }

    public static void offsetBoth(int dx, int dy, Component node) {
        translate(dx, dy, (Component) node.slots[5]);
        translate(dx, dy, (Component) node.slots[6]);
    }

    public static void setLevelCounter(int level, Component node) {
        setCounter(5, level, node);
        Component target = (Component) node.slots[7];
        applyLevel(getCounter(5, node), false, target);
    }

    public static void resetIfIdle(Component node) {
        if (node.kind != 7) {
            return;
        }
        if (node.phase == 0) {
            resetFirst(node);
        }
    }

    /**
     * Acts only when the flag differs from whether the state's low byte is zero, and then sets
     * state 1 and x 0.
     */
    public static void syncFlag(boolean flag, Component node) {
        boolean idle;
        if ((byte) node.phase == 0) {
            idle = true;
        } else {
            idle = false;
        }
        if (flag != idle) {
            node.phase = 1;
            node.state = 0;
        }
    }

    public static int secondaryCount(Component node) {
        if (updatingInfoPanel) {
            return 0;
        }
        return getBucket(2, (Component) node.slots[20]);
    }

    public static void placeIfFree(Component target, Slot graphic, int id, int px, int py, Component map) {
        if (inBounds(graphic, id, map, px, py)) {
            drawSprite(id, target, (short) px, (short) py, (short) 0, (short) 0, false, false, graphic);
        }
    }

    public static void bind(Component source, int value, Component target) {
        target.slots[1] = source;
        setCounter(0, value, target);
        target.state = 0;
        target.stage = 0;
    }

    public static void applyPercent(byte type, int percent, byte mode, Component node) {
        if (updatingGroups) {
            return;
        }
        // The node's maximum is scaled first: a maximum of 80 at 25 percent passes 20.
        applyAmount(type, maxOf((byte) 0, node) * percent / 100, mode, node);
    }

    // An index of -1 takes the next object and advances the counter.
    public static Object objectAt(int index, Component node) {
        if (index == -1) {
            int next = getCounter(1, node);
            setCounter(1, next + 1, node);
            index = next;
        }
        return ((Object[]) node.slots[4])[index];
    }

    private static void selectMode(byte mode, Component node) {
        if (updatingInfoPanel) {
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
     * The exiting flag is set and the game saved before shutdown begins. BitStream is stopped
     * before the optional platform request, and a failed request still lets the MIDlet be destroyed.
     */
    public static void exit(simcitysocieties owner) {
        owner.exiting = true;
        owner.savedState = snapshotRecords(getSoundNode());
        saveState(getSoundNode());
        shutdown(lastNode);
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
                attach(target, item);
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
        if (inRange(column, row) && isEmpty(column, row, map)) {
            return true;
        }
        return false;
    }

    private static Component findById(byte id, Component node) {
        for (int i = 0; i < 6; i++) {
            Component candidate = ((Component[]) node.slots[3])[i];
            if (id == idOf(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    public static void registerIn(Component item, Component list) {
        if (item != null) {
            register(getCounter(0, item), idOf(item), list);
        }
    }

    public static void clearSprites(Component node) {
        for (int i = 0; i < ((Slot[]) node.slots[2]).length; i++) {
            ((Slot[]) node.slots[2])[i] = null;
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
        return makeShortArray(node.state, node.mode, getShort(0, node), node.stage);
    }

    private static void markDone(Component node) {
        if (updatingMarkers) {
            return;
        }
        ((boolean[]) node.slots[0])[currentIndex(node)] = true;
        node.state++; // on to the next item
    }

    private static void linkNew(byte slot, int id, Component node) {
        if (id == -1) {
            linkSlot(slot, new Component(78), node);
            return;
        }
        linkSlot(slot, nodeFor(id, 100), node);
    }


  // Follows the chain starting at slot 4 through slot 1, index steps deep.
  public static Component nodeAt(int index, Component node) {
    // A zero or negative index returns the slot-4 node itself. Each further step follows slot 1,
    // so the chain must hold at least index links; a null link met before the count runs out
    // throws.
    for (Component current = (Component) node.slots[4]; ; current = (Component) current.slots[1]) {
      if (index <= 0)
        return current;
      index--;
    }
  }

  public static void releaseHandle(Element handle) {
    // The component is read before the handle link is cleared, because the decrement still needs
    // it.
    Component component = handle.component;
    setIntSlot2(1, readCounter(1, component) - 1, component);
    handle.component = null;
    freeHandle(handle);
  }

  /**
   * Copies at most length bytes and stops after copying a zero byte, so the terminator is copied
   * too. For example, source "ab", zero, "cd" with length 5 copies three bytes.
   */
  public static void copyBytes(byte[] dst, byte[] src, int dstIndex, int srcIndex, int length) {
    int i = 0;
    while (true) {
      if (i >= length)
        return;
      dst[(dstIndex + i)] = src[(srcIndex + i)];
      if (src[(srcIndex + i)] == 0)
        break;
      i++;
    }
  }

  private static void refreshView() {
    if (updatingModeRecord)
      return;
    setPower(true, getChild3(getChild16(currentRoot())));
  }

    // The same for a given city (kind 10).
    public static void refreshView(Component city) {
        if (updatingCity) return;
        setPower(true, city);
    }

  private static void resetSlot(Component node) {
    Component child = (Component) node.slots[7];
    discard(findEntry(getCounter(5, node), child));
  }

    // Kind-192 memory buffer: moves its read/write position (counter 2) to the given place.
    public static void resetSlot(int position, Component node) {
        setCounter(2, position, node);
    }

  public static void clearEntity(Component entity) {
    walkTree(null, entity);
    release(entity);
    setState((byte) 0, entity);
    // Slot 5 is nulled before dispose runs, so dispose finds no reference there.
    entity.slots[5] = null;
    dispose(entity);
  }

  private static boolean hasLinked(Component node) {
    if ((Component) node.slots[6] != null && isReady((Component) node.slots[6]))
      return true;
    return false;
  }

  public static boolean checkCell(int index, Component node) {
    if (updatingSession)
      return false;
    return advanceTime(index, false, (Component) node.slots[3]);
  }

  public static int normalizeCode(int code) {
    // Codes 105 to 219 move down by 105 into 0 to 114, so 110 becomes 5. Codes outside that range
    // pass through unchanged.
    if (code < 105)
      return code;
    if (code > 219)
      return code;
    return code - 105;
  }

  public static void clearBuffer(Component node) {
    flush(node);
    Component child = (Component) node.slots[7];
    switchTo(getCounter(5, node), false, child);
  }

  public static int lookupAlias(int index, Component node) {
    // A zero entry means the index has no alias, and the index is returned as given.
    if (((short[]) node.slots[9])[index] != 0)
      index = ((short[]) node.slots[9])[index];
    return index;
  }

  public static void linkNext(Component child, Component parent) {
    parent.slots[1] = child;
    setIntField(1, 0, parent);
    setIntField(0, 3, parent);
  }

  public static void attachChild(int size, Component parent) {
    // When updatingMarkers is set, nothing is released or attached.
    if (updatingMarkers)
      return;
    // The secondary is released before the size check, so size 8 leaves slot 1 without a new
    // child.
    disposeFirst(parent);
    if (size == 8)
      return;
    Component child = new Component(parent, size, 20);
    parent.slots[1] = child;
  }

  public static void setPosition(int x, int y, Component node) {
    setIntField(0, x, node);
    setIntField(1, y, node);
    if (isShown(node))
      refreshChoice(node);
  }

  public static void setFlag(int x, int y, boolean flag, Component node) {
    if (updatingTileMap)
      return;
    ((boolean[]) node.slots[1])[(x + y * 96)] = flag;
  }

    // Counter flag of the int[] in slot 0 (kind 10).
    public static void setFlag(byte index, int value, Component node) {
        if (updatingCity) return;
        setCounter(index, value, node);
    }

  public static boolean isTarget(Component node) {
    if (getKindCode(node) == 1 && 50 == getCode(node))
      return true;
    return false;
  }

  public static void setCount(byte index, int delta, Component node) {
    storeCount(index, ((int[]) node.slots[5])[index] + delta, node);
  }

  public static void applyOffset(int value, Component node) {
    // Every kind gets the offset, and kind 208 is also marked changed.
    if (node.kind != 208) {
      setOffset(value, node);
      return;
    }
    setOffset(value, node);
    markChanged(false, node);
  }

  private static void writeSlot(byte code, int index, Component parent) {
    if (updatingGroups)
      return;
    writeCode(code, lookupCell(index, parent));
  }

  private static void writeInt(int value, Component node) {
    // Writes big-endian with the high half first, the order readIntFromShorts reads back. For example,
    // 0x12345678 goes out as 0x1234 and then 0x5678.
    writeShort((short) ((value & 0xFFFF0000) >> 16), node);
    writeShort((short) (value & 0xFFFF), node);
  }

  private static void setRectOffsets(short x, short y, short w, short h, Component node) {
    int[] bounds = (int[]) node.slots[2];
    bounds[4] = x;
    bounds[5] = y;
    bounds[6] = w;
    bounds[7] = h;
  }

  public static void attachView(Slot view, Component node) {
    node.slots[5] = view;
    selectFrame(readInt(0, node), node);
  }

  public static short[] makeShortArray(short value0, short value1, short value2, short value3)
  {
    short[] result = new short[4];
    result[0] = value0;
    result[1] = value1;
    result[2] = value2;
    result[3] = value3;
    return result;
  }

  private static byte bucketOf(byte b) {
    if (updatingTileMap)
      return 5;
    byte result = 5;
    // Both 95 to 97 and 98 to 100 map onto 0 to 2, so 96 and 99 both give 1. Any other byte gives
    // 5.
    if (95 <= b && b <= 97)
      result = (byte) (b - 95);
    else if (98 <= b && b <= 100)
      result = (byte) (b - 98);
    return result;
  }

  private static Component newTimedCell(int level, int max) {
    // Stores level as a whole percentage of max, so 3 of 4 gives 75. A zero max throws.
    Component cell = new Component(level * 100 / max, 78);
    findChild(makeBytePair((byte) 37), cell);
    return cell;
  }

  // A screen keeps its children in slot 2 (initCollections): it has no parent there.
  public static Component getParentNode(Component node) {
    return node.slots[2] instanceof Component ? (Component) node.slots[2] : null;
  }

  public static void placeItem(Component node, int index, int x, int y, Component owner)
  {
    drawSprite(index, node, (short)x, (short)y, (short)0, (short)0, false, false, (Slot)owner.slots[4]);
  }

  public static int sizeFor(Component node) {
    if (node.kind != 168)
      return 128;
    return 84;
  }

  public static void refreshTop(Component node) {
    addToList(node, (Component) currentRoot().slots[8]);
  }

  public static int percentDone(Component node) {
    // Multiplying before dividing keeps the percentage in integer math: 3 of 8 gives 37. A zero
    // total throws ArithmeticException.
    return getProgress(getChild3(getChild16(currentRoot()))) * 100 / getTotal(node);
  }

  public static void alignToGrid(boolean align, Component node) {
    // Java's remainder takes the sign of the position, so a negative position gives a negative
    // remainder here.
    int remainder = getPosition(node) % 16;
    if (remainder != 0) {
      int offset = 0;
      if (align)
        offset = 16;
      // Passes the distance up to the next multiple of 16 when align is set, and otherwise minus
      // the remainder. Position 37 gives +11 or -5.
      adjust(0, offset - remainder, node);
    }
  }

  public static void drawSlot(Component lhs, Component rhs) {
    if (updatingTileMap)
      return;
    removeMatching((Component) rhs.slots[6], getWidth(lhs), getHeight(lhs));
  }

  private static void writeBoth(Component out, Component source)
  {
    writeByte((byte)source.phase, out);
    writeByte((byte)source.stage, out);
  }

  public static Component currentTop() {
    return getChild2Active(getChild3(getChild16(currentRoot())));
  }

  public static void setSize(int w, int h, Component node) {
    node.phase = (short) w;
    node.stage = (short) h;
  }

  public static boolean isActive(Component node) {
    if (node.stage != 0 && 3 == getCounter(1, node))
      return true;
    return false;
  }

  public static void setTimer(int value, Component node)
  {
    initCollections(node);
    node.state = 1;
    setIntField(5, value, node);
  }

    // Kind 94 keeps its timers in the int[] of slot 1.
    public static void setTimer(byte timer, int value, Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[timer] = value;
    }

  // Combines two 16-bit reads into one int, high half first.
  private static int readIntFromShorts(Component node) {
    // Java evaluates the left read first, so the first short becomes the high half. Masking the
    // second read keeps a negative low half from setting the high bits.
    return readShort(node) << 16 & 0xFFFF0000 | readShort(node) & 0xFFFF;
  }

  public static Component findChild(Component node, Component child) {
    return appendBytes((byte[]) node.slots[0], child);
  }

  public static void initTimer(int level, Component node) {
    setShortSlot(6, (short) 1, node);
    setIntValue(3, level, node);
    refreshTop(node);
  }

  public static Component nameOfType(short proto, Component lib) {
    return fetchAt(proto, 80, lib);
  }

  private static int pickA14(short proto, Component lib) {
    return tableValue(proto, 14, lib);
  }

  public static Component descriptionOfType(short proto, Component lib) {
    return fetchAt(proto, 79, lib);
  }

  public static short lastIndex(Component node) {
    // For example, mode 4 and stage 3 give 6.
    return (short) (node.mode + node.stage - 1);
  }

  public static byte nextValue(byte current, Component node) {
    int result = 0;
    // A current value of 2 always yields 0 without looking it up.
    if (current != 2)
      result = wrapIndex(indexOf(current, node) + 1, (short[]) node.slots[0]);
    return (byte) result;
  }

  public static void markFresh(Component node) {
    initCollections(node);
    node.state = 2;
    node.mode = 1;
  }

  public static int landmarkColumn(short proto, Component lib) {
    return tableValue(proto, 3, lib);
  }

  public static boolean isEnabledAt(int index, Component node) {
    if (updatingMarkers)
      return false;
    return ((boolean[]) node.slots[0])[index];
  }

  public static short firstIndex(Component node) {
    // For example, state 2 and short field 0 equal to 5 give 6.
    return (short) (node.state + getShortField(0, node) - 1);
  }

  public static void setChildBlock(byte type, Component node) {
    clearFirst2(node);
    Component child = new Component(type, 100);
    node.slots[0] = child;
  }

  public static short[] copyPair(short[] original) {
    short[] copy = new short[2];
    copy[0] = original[0];
    copy[1] = original[1];
    return copy;
  }

  public static byte findLevel(int value) {
    if (updatingPopulation)
      return 3;
    // Scans down from level 6 and returns the first level whose threshold the value reaches. The
    // loop has no lower bound, so some level's threshold must be met.
    int i = 6;
    while (true) {
      if (value >= getModifier((byte) 0, (byte) i))
        return (byte) i;
      i--;
    }
  }

  public static void initNode8(Component node) {
    markFresh(node);
    Component child = new Component(199);
    node.slots[8] = child;
  }

  public static boolean isReady2(Component node) {
    if (updatingCity)
      return false;
    if ((byte) node.mode != 0)
      return true;
    return false;
  }

  public static void initNode9(Component node) {
    markFresh(node);
    Component child = new Component(199);
    node.slots[9] = child;
  }

  public static int getHighBits(Component node) {
    return getCounter(3, node) >> 16;
  }

  public static void initNode13(Component node) {
    initBase(node);
    Component child = new Component(171);
    node.slots[13] = child;
  }

  public static void setField10(int value, Component node) {
    setIntField(10, value, node);
  }

  public static int getFirstEntry(BitStream stream) {
    return stream.table.entries[0];
  }

  public static byte mapRotation(byte rotation) {
    int result = 5;
    // Each rotation maps to its opposite, (rotation + 2) mod 4. Input outside 0 to 3 gives 5.
    switch (rotation) {
      case 0:
        result = 2;
        break;
      case 1:
        result = 3;
        break;
      case 2:
        result = 0;
        break;
      case 3:
        result = 1;
    }
    return (byte) result;
  }

  public static byte mapRotationIndex(int index)
  {
    int result = 5;
    // Maps 1, 2, 3, 4 to 0, 2, 3, 1. Any other index gives 5.
    switch (index) {
      case 1:
        result = 0;
        break;
      case 2:
        result = 2;
        break;
      case 3:
        result = 3;
        break;
      case 4:
        result = 1;
    }
    return (byte) result;
  }

  public static boolean inRange(int x, int y) {
    if (updatingTileMap)
      return false;
    // Accepts a 50 by 45 window, x from 23 to 72 and y from 13 to 57.
    if (23 <= x && x < 73 && 13 <= y && y < 58)
      return true;
    return false;
  }

  public static Component makeBytePair(byte b) {
    byte[] bytes = new byte[2];
    bytes[0] = b;
    bytes[1] = 0;
    return new Component(bytes);
  }

  public static Component getChild2(Component node) {
    if (updatingSession)
      return null;
    return (Component) node.slots[2];
  }

  public static Component getChild3(Component node) {
    if (updatingSession)
      return null;
    return (Component) node.slots[3];
  }

  public static Component getChild2Safe(Component node) {
    if (updatingModeRecord)
      return null;
    return (Component) node.slots[2];
  }

  public static Component getChild1Safe(Component node) {
    if (updatingModeRecord)
      return null;
    return (Component) node.slots[1];
  }

  public static Component getChild0(Component node) {
    return (Component) node.slots[0];
  }

  public static void setDelay2000(byte code, Component node) {
    adjust(code, 2000, node);
  }

  public static int defaultCount() {
    return 4;
  }

  public static void setModeFlag(boolean flag, Component node) {
    setShortSlot(6, (short) (flag ? 1 : 0), node);
  }

  public static Component getChild1(Component node) {
    if (updatingSession)
      return null;
    return (Component) node.slots[1];
  }

  private static void storeCount(byte index, int count, Component node) {
    ((int[]) node.slots[5])[index] = count;
  }

  public static Component getChild3Safe(Component node) {
    if (updatingModeRecord)
      return null;
    return (Component) node.slots[3];
  }

  public static Component getChild20(Component node) {
    return (Component) node.slots[20];
  }

  public static Component getChild16(Component node) {
    return (Component) node.slots[16];
  }

  public static Component getChild2Active(Component node) {
    if (updatingCity)
      return null;
    return (Component) node.slots[2];
  }

  public static Component getChild3Active(Component node) {
    if (updatingCity)
      return null;
    return (Component) node.slots[3];
  }

  public static int sumCounts(byte limit) {
    int total = 0;
    byte index = 0;
    while (true) {
      // Sums sizes for indices 0 up to limit - 1, so a limit of 0 returns 0. The byte counter
      // wraps from 127 to -128, so a negative limit is reached only after passing all positive
      // indices.
      if (index == limit)
        return total;
      total += sizeOf(index);
      index = (byte) (index + 1);
    }
  }

  public static Component currentRoot() {
    return (Component) currentNode.slots[1];
  }

  // Walks up the owner chain and checks whether it ends at the current root.
  public static boolean isRoot(Component node) {
    Component previous;
    do {
      previous = node;
      node = getParentNode(node);
    }
    while (node != null);
    if (previous == currentRoot())
      return true;
    return false;
  }

  public static int levelOf(Component node) {
    if (updatingTileMap)
      return 0;
    return getLevel2Safe(node) - 1;
  }

  private static boolean isTriggered(Component node) {
    if (isShown(node) && isSelected(node))
      return true;
    return false;
  }

  public static void resetBuffer(Component node) {
    initBase(node);
    setShortField(0, (short) 0, node);
  }

  public static boolean hasFlag(Component node) {
    if (updatingCity)
      return false;
    return node.state != 0;
  }

  public static int lookupByte(byte index, Component node) {
    // Byte indices map onto entries 20 and up, so index 3 reads entry 23.
    return readIndexed(20 + index - 0, node);
  }

  public static boolean hasAnimation(Component node) {
    return node.stage != 0;
  }

  private static void writeShort(short value, Component node) {
    // High byte first, matching the order of writeInt.
    writeByte((byte) ((value & 0xFF00) >> 8), node);
    writeByte((byte) (value & 0xFF), node);
  }

  public static void resetAlt(Component node) {
    initBase(node);
    setShortField(1, (short) 0, node);
  }

  public static boolean isEnabledOk(Component node) {
    if (updatingCity)
      return false;
    return node.stage != 0;
  }

  public static boolean hasCounter(Component node) {
    return node.stage != 0;
  }

  public static void setHandleFlag(boolean flag, Element handle) {
    setOption(28, flag, handle.target);
  }

  public static int scaleDiff(int a, int b) {
    if (updatingViewMap)
      return 0;
    // 4a - 2b, so a = 3 and b = 5 give 2.
    return a * 4 - b * 2;
  }

  public static boolean isPhaseOne(Component node) {
    if ((byte) node.phase == 1)
      return true;
    return false;
  }

  public static short getShortC(Component node) {
    return node.mode;
  }

  public static int getTimeLeft(Component node) {
    return getCounter(5, node);
  }

  public static int getLevel2(Component node) {
    return getCounter(2, node);
  }

  public static short getShortD(Component node) {
    return getShortField(0, node);
  }

  public static int getLevel7(Component node) {
    return getCounter(7, node);
  }

  public static boolean isPhaseNot2(Component node) {
    if ((byte) node.phase != 2)
      return true;
    return false;
  }

  public static int getLevel2Safe(Component node) {
    if (updatingTileMap)
      return 0;
    return getCounter(2, node);
  }

  public static short getShortE(Component node) {
    return getShortField(2, node);
  }

  public static short getShortF(Component node) {
    return getShortField(1, node);
  }

  public static short getShortG(Component node) {
    return getShortValue(node);
  }

  public static short getShortAt3(int index, Slot slot) {
    // Each index owns eight consecutive shorts. Index 2 reads element 19 here, 18 in getShortAt2
    // and 20 in getShortAt4.
    return slot.values[((index << 3) + 3)];
  }

  public static short getShortAt2(int index, Slot slot) {
    return slot.values[((index << 3) + 2)];
  }

  public static short getShortAt4(int index, Slot slot) {
    return slot.values[((index << 3) + 4)];
  }

  public static boolean isInRange5to9(byte b) {
    if (updatingCity)
      return false;
    if (5 <= b && b <= 9)
      return true;
    return false;
  }

  public static boolean isCode43(byte b) {
    if (updatingTileMap)
      return false;
    // The range 43 to 43 matches only 43.
    if (43 <= b && b <= 43)
      return true;
    return false;
  }

  public static void setIntSlot(int index, int value, Component node) {
    ((int[]) node.slots[5])[index] = value;
  }



    // Binds a node's child resources into its slots, depending on the node kind.
    public static void rewriteNode(Component node) {
        // Kinds 10, 58, 64, 129, 130, 177, 215, 217 and 244 recurse into child nodes held in their
        // slots. Nothing here tracks visited nodes, so those children must not lead back to the
        // node being rewritten.
        switch (node.kind) {
            case 1:
                initCommon(node);
                setNextLink((Component) objectAt(2, (Component) node.slots[4]), (Component) node.slots[13]);
                Component child1_3 = (Component) objectAt(3, (Component) node.slots[4]);
                ((Component) node.slots[11]).slots[3] = child1_3;
                Component child4_1 = (Component) objectAt(4, (Component) node.slots[4]);
                Component target_1 = (Component) ((Component) node.slots[10]).slots[2];
                // The tree is walked before slot 12's component receives the item.
                walkTree(child4_1, target_1);
                ((Component) node.slots[12]).slots[2] = child4_1;
                return;

            case 7:
                ((Component[]) node.slots[0])[0] = (Component) objectAt(0, (Component) ((Component) node.slots[1]).slots[1]);
                ((Component[]) node.slots[0])[1] = (Component) objectAt(1, (Component) ((Component) node.slots[1]).slots[1]);
                return;

            case 10:
                if (updatingCity) return;
                rewriteNode((Component) node.slots[1]);
                return;

            case 20:
                Component child20 = (Component) objectAt(5, (Component) ((Component) node.slots[2]).slots[1]);
                node.slots[1] = child20;
                return;

            case 24:
                initScreen(node);
                // Any component left in slot 8 by an earlier pass is disposed before the new one
                // is stored, so a repeated pass releases the old one instead of dropping it.
                if (node.slots[8] != null) {
                    dispose((Component) node.slots[8]);
                    node.slots[8] = null;
                }
                Component child24 = new Component((Component) node.slots[7], 69);
                node.slots[8] = child24;
                return;

            case 34:
                Slot slot34 = (Slot) objectAt(3, (Component) node.slots[3]);
                node.slots[1] = slot34;
                return;

            case 36:
                // Items 0 to 6 fill the array in slot 1, which needs at least 7 entries; item 7
                // goes to slot 0.
                for (int i = 0; i < 7; i++) {
                    Component child36 = (Component) objectAt( 0 + i, (Component) node.slots[3]);
                    ((Component[]) node.slots[1])[i] = child36;
                }
                Component child36 = (Component) objectAt(7, (Component) node.slots[3]);
                node.slots[0] = child36;
                return;

            case 39:
                Component child39_0 = (Component) objectAt(2, (Component) node.slots[9]);
                node.slots[12] = child39_0;
                Component child39_1 = (Component) objectAt(3, (Component) node.slots[9]);
                node.slots[7] = child39_1;
                Component child39_2 = (Component) objectAt(5, (Component) node.slots[9]);
                node.slots[6] = child39_2;
                // Items 6 to 17 fill the 12 entries of the slot 10 array; item 18 is read last,
                // into slot 13's component.
                for (int i = 0; i < 12; i++) {
                    Component child39_3 = (Component) objectAt(6 + i, (Component) node.slots[9]);
                    ((Component[]) node.slots[10])[i] = child39_3;
                }
                Component child39_4 = (Component) objectAt(1, (Component) node.slots[9]);
                node.slots[11] = child39_4;
                Component child39_5 = (Component) objectAt(0, (Component) node.slots[9]);
                node.slots[15] = child39_5;
                // Slot 15 must be stored first, because walkTree is given the value read back from
                // slot 15.
                walkTree(node, (Component) node.slots[15]);
                Component child39_6 = (Component) objectAt(4, (Component) node.slots[9]);
                node.slots[14] = child39_6;
                Component child39_7 = (Component) objectAt(18, (Component) node.slots[9]);
                ((Component) node.slots[13]).slots[3] = child39_7;
                return;

            case 40:
                // While updatingViewMap is set, nothing is bound, and the child in slot 6 is not rewritten either.
                if (updatingViewMap) return;
                rewriteNode((Component) node.slots[6]);
                // Items 1 to 8 fill the Drawable array in slot 10, which needs at least 8 entries.
                // Item 21 below is a Slot, not a component.
                for (int i = 0; i < 8; i++) {
                    Slot child40_1 = (Slot) objectAt( 1 + i, (Component) node.slots[19]);
                    ((Slot[]) node.slots[10])[i] = child40_1;
                }
                Component child40_2 = (Component) objectAt(18, (Component) node.slots[19]);
                node.slots[22] = child40_2;
                Component child40_3 = (Component) objectAt(10, (Component) node.slots[19]);
                node.slots[14] = child40_3;
                Component child40_4 = (Component) objectAt(11, (Component) node.slots[19]);
                node.slots[15] = child40_4;
                Slot slot40 = (Slot) objectAt(21, (Component) node.slots[19]);
                node.slots[11] = slot40;
                Component child40_5 = (Component) objectAt(12, (Component) node.slots[19]);
                node.slots[23] = child40_5;
                Component child40_6 = (Component) objectAt(13, (Component) node.slots[19]);
                node.slots[21] = child40_6;
                Component child40_7 = (Component) objectAt(14, (Component) node.slots[19]);
                node.slots[20] = child40_7;
                return;

            case 46:
                initNode(node);
                return;

            case 48:
                initPanel(node);
                Component pack48 = (Component) node.slots[10];
                // The item index comes from int 2 of the node rather than being fixed.
                Component child48_1 = (Component) objectAt(getInt(2, node), pack48);
                node.slots[13] = child48_1;
                Component child48_2 = (Component) objectAt(1, pack48);
                node.slots[14] = child48_2;
                Component child48_3 = (Component) objectAt(0, pack48);
                node.slots[11] = child48_3;
                setNextLink((Component) node.slots[11], (Component) node.slots[12]);
                return;

            case 50:
            case 74:
                initList(node);
                return;

            case 51:
            case 72:
                cacheChildNodes(node);
                return;

            case 54:
                linkToParent(node);
                Component pack54 = (Component) node.slots[4];
                Component child54_1 = (Component) objectAt(1, pack54);
                node.slots[11] = child54_1;
                Component child54_2 = (Component) objectAt(2, pack54);
                setNextLink(child54_2, (Component) node.slots[12]);
                ((Component) node.slots[10]).slots[3] = child54_2;
                return;

            case 58:
                if (updatingSession) {
                    return;
                }
                // The map in slot 2, when there is one, is bound first, as rewrite takes it; the
                // child in slot 5 is rewritten before the one in slot 3; kinds 129 and 130 use the
                // reverse order.
                if (node.slots[2] != null) {
                    rewriteNode((Component) node.slots[2]);
                }
                rewriteNode((Component) node.slots[5]);
                rewriteNode((Component) node.slots[3]);
                // The building catalog (slot 1), whose pack rewrite 58 takes, is bound with them.
                rewriteNode((Component) node.slots[1]);
                return;

            case 62:
                Component pack62 = (Component) ((Component) node.slots[0]).slots[1];
                Component child62_1 = new Component((Component) objectAt(1, pack62), 188);
                node.slots[1] = child62_1;
                Component child62_2 = (Component) objectAt(0, pack62);
                node.slots[2] = child62_2;
                // The flag is true only when the state of slot 19 of currentRoot() is 5.
                boolean flag = getState((Component) currentRoot().slots[19]) == 5;
                updatePanel(flag, node);
                return;

            case 64:
                if (updatingMarkers) {
                    return;
                }
                // The child in slot 1 (the budget, absent without one, as isReady allows) is
                // rewritten only when Ops.isReady reports the node ready; hidden skips even that check.
                if (isReady(node) && node.slots[1] != null) {
                    rewriteNode((Component) node.slots[1]);
                }
                return;

            case 76:
                initList(node);
                Component child76_0 = (Component) objectAt(48, (Component) node.slots[4]);
                node.slots[14] = child76_0;
                return;

            case 77:
                linkToParent(node);
                return;

            case 80:
            case 174:
                initView(node);
                return;

            case 82:
                initPanel(node);
                Component child82_0 = (Component) objectAt(0, (Component) node.slots[10]);
                node.slots[11] = child82_0;
                Component child82_1 = (Component) objectAt(2, (Component) node.slots[10]);
                node.slots[13] = child82_1;
                Component child82_2 = (Component) objectAt(5, (Component) node.slots[10]);
                node.slots[15] = child82_2;
                Component pack82 = (Component) node.slots[10];
                // The byte cast keeps only the low eight bits as a signed value, so the item index
                // is 7 plus a number from -128 to 127. A value of 2 selects item 9, and values
                // above 127 wrap round to negative offsets.
                Component child82_4 = (Component) objectAt(7 + (byte) getValue(6, node), pack82);
                Component child82_5 = (Component) node.slots[15];
                addChild(new Component(child82_4, 78), child82_5);
                link((Component) objectAt(6, (Component) node.slots[10]), (Component) node.slots[14]);
                Component child82_6 = (Component) objectAt(1, (Component) node.slots[10]);
                setNextLink(child82_6, (Component) node.slots[14]);
                node.slots[16] = child82_6;
                return;

            case 84:
            case 189:
                Slot child84 = (Slot) objectAt(0, (Component) node.slots[2]);
                node.slots[0] = child84;
                return;

            case 85:
                Slot slot85 = (Slot) objectAt(0, (Component) ((Component) node.slots[2]).slots[1]);
                node.slots[0] = slot85;
                return;

            case 87:
                initCommon(node);
                Component pack87 = (Component) node.slots[4];
                Component child87_1 = (Component) objectAt(1, pack87);
                node.slots[16] = child87_1;
                Component child87_2 = (Component) objectAt(2, pack87);
                node.slots[14] = child87_2;
                Component child87_3 = (Component) objectAt(11, pack87);
                node.slots[12] = child87_3;
                Component child87_4 = (Component) objectAt(12, pack87);
                node.slots[13] = child87_4;
                Component child87_5 = (Component) objectAt(13, pack87);
                node.slots[19] = child87_5;
                Component child87_6 = (Component) objectAt(14, pack87);
                node.slots[15] = child87_6;
                Component child87_7 = (Component) objectAt(16, pack87);
                node.slots[23] = child87_7;
                Component child87_8 = (Component) objectAt(15, pack87);
                node.slots[24] = child87_8;
                // Each round reads one slot item from 3 to 10 and three consecutive items from 17
                // plus 3i; for i equal to 7 those are items 38, 39 and 40. The arrays in slots 11,
                // 20, 21 and 22 need at least 9 entries, because entry 8 is filled after the loop.
                for (int i = 0; i < 8; i++) {
                    Slot child87_9 = (Slot) objectAt( 3 + i, pack87);
                    ((Slot[]) node.slots[11])[i] = child87_9;
                    Component child87_10 = (Component) objectAt( 17 + 3 * i, pack87);
                    ((Component[]) node.slots[22])[i] = child87_10;
                    Component child87_11 = (Component) objectAt( 17 + 3 * i + 1, pack87);
                    ((Component[]) node.slots[21])[i] = child87_11;
                    Component child87_12 = (Component) objectAt( 17 + 3 * i + 2, pack87);
                    ((Component[]) node.slots[20])[i] = child87_12;
                }
                // Entry 8 of each of the four arrays comes from items 41 to 44, which follow the
                // 24 items from 17 to 40 read by the loop.
                Slot child87_13 = (Slot) objectAt(41, pack87);
                ((Slot[]) node.slots[11])[8] = child87_13;
                Component child87_14 = (Component) objectAt(42, pack87);
                ((Component[]) node.slots[22])[8] = child87_14;
                Component child87_15 = (Component) objectAt(43, pack87);
                ((Component[]) node.slots[21])[8] = child87_15;
                Component child87_16 = (Component) objectAt(44, pack87);
                ((Component[]) node.slots[20])[8] = child87_16;
                Component child87_17 = (Component) objectAt(45, pack87);
                setNextLink(child87_17, (Component) node.slots[17]);
                // This runs only after entry 8 is stored, so all 9 entries of the slot 22 array
                // are set when it is passed with a count of 9.
                setArrayAndTarget((Component[]) node.slots[22], 9, (Component) node.slots[16], 7, (Component) node.slots[17]);
                Component child87_18 = (Component) objectAt(46, pack87);
                ((Component) node.slots[9]).slots[3] = child87_18;
                Component child87_19 = (Component) objectAt(47, pack87);
                Component child87_20 = new Component(child87_19, 1680, 188);
                node.slots[25] = child87_20;
                return;

            case 88:
                initCommon(node);
                Component child88_0 = (Component) objectAt(1, (Component) node.slots[4]);
                node.slots[13] = child88_0;
                Component child88_1 = (Component) objectAt(2, (Component) node.slots[4]);
                node.slots[12] = child88_1;
                Component child88_2 = (Component) objectAt(4, (Component) node.slots[4]);
                // For i from 0 to 5, item 5 plus 2i becomes the value shown in a new instance, and
                // item 6 plus 2i goes into the slot 15 array. At i equal to 5 these are items 15
                // and 16, so items 17 and 18 below continue straight on.
                for (int i = 0; i < 6; i++) {
                    Component instance = new Component(child88_2, 78);
                    // The " - " text is added to the instance before the value item, so it comes
                    // first among the instance's children.
                    Component separator = createText(" - ");
                    findChild(separator, instance);
                    Component value = (Component) objectAt( 5 + i * 2, (Component) node.slots[4]);
                    findChild(value, instance);
                    Component target88 = ((Component[]) node.slots[16])[i];
                    copyInto(instance, target88);
                    Component child88_4 = (Component) objectAt( 5 + i * 2 + 1, (Component) node.slots[4]);
                    ((Component[]) node.slots[15])[i] = child88_4;
                }
                Component child88_5 = (Component) objectAt(3, (Component) node.slots[4]);
                setNextLink(child88_5, (Component) node.slots[14]);
                Component child88_6 = (Component) objectAt(17, (Component) node.slots[4]);
                ((Component) node.slots[10]).slots[3] = child88_6;
                Component child88_7 = (Component) objectAt(18, (Component) node.slots[4]);
                Component child88_8 = (Component) ((Component) node.slots[9]).slots[2];
                walkTree(child88_7, child88_8);
                ((Component) node.slots[11]).slots[2] = child88_7;
                // The count of 6 matches the six instances copied into the slot 16 array above.
                setArrayAndTarget((Component[]) node.slots[16], 6, (Component) node.slots[13], 0, (Component) node.slots[14]);
                return;

            case 98:
            // These kinds bind nothing, and unlike the default case they also skip initCommon.
            case 140:
            case 241:
                return;

            case 99:
                // The flag is true only when the state of slot 19 of currentRoot() is 5.
                boolean flag99 = getState((Component) currentRoot().slots[19]) == 5;
                applyMode(flag99, node);
                return;

            case 102:
            case 116:
            case 117:
            case 155:
                initView(node);
                return;

            case 104:
                initCommon(node);
                Component child104_0 = (Component) objectAt(2, (Component) node.slots[4]);
                setNextLink(child104_0, (Component) node.slots[11]);
                Component child104_1 = (Component) objectAt(3, (Component) node.slots[4]);
                Component child104_2 = (Component) node.slots[11];
                link(child104_1, child104_2);
                ((Component) node.slots[10]).slots[3] = child104_0;
                return;

            case 106:
                // With skipLoad set, slots 8 and 9 are left in place for a later pass.
                if (updatingTileMap) {
                    return;
                }
                decodeRows((byte[]) objectAt(0, (Component) node.slots[9]), node);
                Component cache = (Component) currentRoot().slots[15];
                assign((Component) node.slots[8], cache);
                // Slots 9 and 8 are cleared only after decodeRows and assign have both used them.
                node.slots[9] = null;
                node.slots[8] = null;
                return;

            case 108:
                linkToParent(node);
                Component child108_0 = (Component) objectAt(2, (Component) node.slots[4]);
                setNextLink(child108_0, (Component) node.slots[12]);
                Component child108_1 = (Component) objectAt(3, (Component) node.slots[4]);
                Component child108_2 = (Component) node.slots[12];
                link(child108_1, child108_2);
                Component child108_3 = (Component) objectAt(8, (Component) node.slots[4]);
                ((Component) node.slots[10]).slots[3] = child108_3;
                Component child108_4 = (Component) objectAt(9, (Component) node.slots[4]);
                Component child108_5 = (Component) ((Component) node.slots[9]).slots[2];
                walkTree(child108_4, child108_5);
                ((Component) node.slots[11]).slots[2] = child108_4;
                // The About screen: its text box is the text field (slot 7, dropped by release)
                // that buildAboutText fills with texts 4-7 and the version.
                node.slots[7] = node.slots[12];
                buildAboutText(node);
                return;

            case 112:
                initFrame(node);
                Component child112_0 = (Component) objectAt(15, (Component) node.slots[10]);
                node.slots[19] = child112_0;
                Component child112_1 = (Component) objectAt(20, (Component) node.slots[10]);
                node.slots[23] = child112_1;
                Component child112_2 = (Component) objectAt(21, (Component) node.slots[10]);
                node.slots[21] = child112_2;
                return;

            case 124:
                initPanel(node);
                Component pack124 = (Component) node.slots[10];
                Component child124_1 = (Component) objectAt(3, pack124);
                node.slots[11] = child124_1;
                // Items 4 to 11 fill the slot 13 array; item 12 is the source of the new component
                // in slot 14.
                for (int i = 0; i < 8; i++) {
                    Component child124_2 = (Component) objectAt( 4 + i, pack124);
                    ((Component[]) node.slots[13])[i] = child124_2;
                }
                Component child124_3 = (Component) objectAt(12, pack124);
                Component child124_4 = (Component) objectAt(13, (Component) node.slots[10]);
                node.slots[12] = child124_4;
                Component child124_5 = new Component(child124_3, 300, 188);
                node.slots[14] = child124_5;
                return;

            case 128:
                // With updatingInfoPanel set, the node gets neither initPanel nor any binding.
                if (updatingInfoPanel) {
                    return;
                }
                initPanel(node);
                Component pack128 = (Component) node.slots[10];
                Component child128_1 = (Component) objectAt(0, pack128);
                node.slots[32] = child128_1;
                Component child128_2 = (Component) objectAt(2, pack128);
                node.slots[20] = child128_2;
                Component child128_3 = (Component) objectAt(1, pack128);
                node.slots[34] = child128_3;
                Component child128_4 = (Component) objectAt(4, pack128);
                node.slots[23] = child128_4;
                Component child128_5 = (Component) objectAt(6, pack128);
                node.slots[12] = child128_5;
                Component child128_6 = (Component) objectAt(7, pack128);
                node.slots[33] = child128_6;
                Component child128_7 = (Component) objectAt(13, pack128);
                node.slots[22] = child128_7;
                Component child128_8 = (Component) objectAt(24, pack128);
                node.slots[14] = child128_8;
                // Items 8 to 12 fill the 5 entries of the slot 29 array.
                for (int i = 0; i < 5; i++) {
                    Component child128_9 = (Component) objectAt( 8 + i, pack128);
                    ((Component[]) node.slots[29])[i] = child128_9;
                }
                // Item 25 plus 5i plus j fills a 4 by 5 grid covering items 25 to 44; for example,
                // row 2, column 3 is item 38.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 5; j++) {
                        Component child128_10 = (Component) objectAt( 25 + i * 5 + j, pack128);
                        ((Component[][]) node.slots[17])[i][j] = child128_10;
                    }
                }
                Component child128_11 = (Component) objectAt(14, pack128);
                node.slots[13] = child128_11;
                // Each round takes one item from each of three runs: 15 to 17, 18 to 20 and 21 to
                // 23.
                for (int i = 0; i < 3; i++) {
                    Component child128_12 = (Component) objectAt( 15 + i, pack128);
                    ((Component[]) node.slots[35])[i] = child128_12;
                    Component child128_13 = (Component) objectAt( 18 + i, pack128);
                    ((Component[]) node.slots[16])[i] = child128_13;
                    Component child128_14 = (Component) objectAt( 21 + i, pack128);
                    ((Component[]) node.slots[15])[i] = child128_14;
                }
                Component child128_15 = (Component) objectAt(45, pack128);
                node.slots[11] = child128_15;
                Component child128_16 = (Component) objectAt(5, pack128);
                node.slots[31] = child128_16;
                // Item 47 holds a short array rather than a component; the cast throws
                // ClassCastException if the item is anything else.
                short[] child128_shorts_17 = (short[]) objectAt(47, pack128);
                node.slots[36] = child128_shorts_17;
                // The bubble's scroll (updateBubble; release 128 destroys it): an animation of the
                // bubble (slot 31) along these keyframes, its track (kind 75).
                Component scroll = new Component(new Component(121), 188);
                bindTarget((Component) node.slots[31], 0, scroll);
                scroll.slots[3] = new Component(75);
                loadSamples(child128_shorts_17, (Component) scroll.slots[3]);
                node.slots[30] = scroll;
                Component child128_18 = (Component) objectAt(50, pack128);
                node.slots[24] = child128_18;
                Component child128_19 = (Component) objectAt(49, pack128);
                node.slots[25] = child128_19;
                Component child128_20 = (Component) objectAt(48, pack128);
                node.slots[26] = child128_20;
                // Slot 21 is read by this case but never written by it.
                Component target128 = (Component) node.slots[21];
                setNextLink((Component) node.slots[32], target128);
                return;

            case 129:
            case 130:
                rewriteNode((Component) node.slots[3]);
                rewriteNode((Component) node.slots[5]);
                return;

            case 131:
                initView(node);
                Component child131_0 = (Component) objectAt(1, (Component) node.slots[4]);
                boolean flag131 = getState((Component) currentRoot().slots[19]) == 5;
                // Item 3 is used when that state is 5, otherwise item 2.
                Slot child131_1 = flag131 ? (Slot) objectAt(3, (Component) node.slots[4]) : (Slot) objectAt(2, (Component) node.slots[4]);
                attachView(child131_1, child131_0);
                // The splash plays its clip (queueSound 0: the bank of pack 2 that isReady 131 waits for).
                queueSound((byte) 0, true, false, getChild20(currentRoot()));
                return;

            case 132:
                Component child132_0 = (Component) objectAt(0, (Component) ((Component) node.slots[4]).slots[1]);
                node.slots[6] = child132_0;
                Component pack132 = (Component) ((Component) node.slots[3]).slots[1];
                BitStream child132_2 = (BitStream) objectAt(6, pack132);
                node.slots[1] = child132_2;
                BitStream child132_3 = (BitStream) objectAt(9, pack132);
                node.slots[2] = child132_3;
                return;

            case 137:
                cacheChildNodes(node);
                Component child137_0 = getData(currentRoot());
                // Int 2 first takes entry 5 from the current node's data. A value of -1 there
                // means unset. In that case int 2 becomes 20 and is written back to entry 5, so
                // later passes find 20 already stored.
                setIntValue(2, getCounter(5, child137_0), node);
                boolean flag137 = getCounter(5, child137_0) != -1;
                if (!flag137) {
                    setIntValue(2, 20, node);
                    setCounter(5, getInt(2, node), child137_0);
                }
                return;

            case 138:
                linkToParent(node);
                return;

            case 146:
                initDetails(node);
                return;

            case 157:
                initCommon(node);
                Component child157_0 = (Component) objectAt(3, (Component) node.slots[4]);
                setNextLink(child157_0, (Component) node.slots[13]);
                Component child157_1 = (Component) objectAt(4, (Component) node.slots[4]);
                Component child157_2 = (Component) node.slots[13];
                link(child157_1, child157_2);
                Component child157_3 = (Component) objectAt(6, (Component) node.slots[4]);
                ((Component) node.slots[11]).slots[3] = child157_3;
                Component child157_4 = (Component) objectAt(8, (Component) node.slots[4]);
                Component child157_5 = (Component) ((Component) node.slots[10]).slots[2];
                walkTree(child157_4, child157_5);
                ((Component) node.slots[12]).slots[2] = child157_4;
                return;

            case 159:
                initFrame(node);
                return;

            case 162:
                linkToParent(node);
                return;

            case 176:
                initDetails(node);
                return;

            case 177:
                initView(node);
                Component child177_1 = (Component) node.slots[10];
                // The child in slot 10 is rewritten after initView and before items 15 to 17 are
                // bound.
                rewriteNode(child177_1);
                // Items 15 to 17 fill the 3 entries of the slot 13 array.
                for (int i = 0; i < 3; i++) {
                    Component child177_2 = (Component) objectAt( 15 + i, (Component) node.slots[4]);
                    ((Component[]) node.slots[13])[i] = child177_2;
                }
                return;

            case 180:
                // Items 0 to 4 fill the 5 entries of the Drawable array in slot 4.
                for (int i = 0; i < 5; i++) {
                    Slot child180_1 = (Slot) objectAt( 0 + i, (Component) node.slots[8]);
                    ((Slot[]) node.slots[4])[i] = child180_1;
                }
                return;

            case 183:
                // Slot 10 is read before initFrame runs, so every item below comes from the
                // component that slot 10 held on entry.
                Component child183_0 = (Component) node.slots[10];
                initFrame(node);
                Component child183_1 = (Component) objectAt(2, child183_0);
                node.slots[19] = child183_1;
                Component child183_2 = (Component) objectAt(4, child183_0);
                node.slots[23] = child183_2;
                Component child183_3 = (Component) objectAt(3, child183_0);
                node.slots[25] = child183_3;
                Component child183_4 = (Component) objectAt(5, child183_0);
                node.slots[18] = child183_4;
                Component child183_5 = (Component) objectAt(6, child183_0);
                node.slots[24] = child183_5;
                Component child183_6 = (Component) objectAt(7, child183_0);
                node.slots[27] = child183_6;
                Component child183_7 = (Component) objectAt(8, child183_0);
                node.slots[21] = child183_7;
                Component child183_8 = (Component) objectAt(0, (Component) node.slots[17]);
                Component child183_9 = (Component) node.slots[25];
                Component textCopy = new Component(child183_8, 78);
                addChild(textCopy, child183_9);
                return;

            case 186:
                Slot slot186 = (Slot) objectAt(0, (Component) ((Component) node.slots[4]).slots[1]);
                node.slots[1] = slot186;
                BitStream child186 = (BitStream) objectAt(12, (Component) ((Component) node.slots[5]).slots[1]);
                node.slots[3] = child186;
                return;

            case 190:
                initFrame(node);
                Component child190_0 = (Component) objectAt(17, (Component) node.slots[10]);
                node.slots[19] = child190_0;
                Component child190_1 = (Component) objectAt(19, (Component) node.slots[10]);
                node.slots[23] = child190_1;
                // Items 4 to 11 fill the 8 entries of the slot 21 array.
                for (int i = 0; i < 8; i++) {
                    ((Slot[]) node.slots[21])[i] = (Slot) objectAt(4 + i, (Component) node.slots[10]);
                }
                // This loop runs once, storing item 14 in entry 0 of the slot 20 array.
                for (int i = 0; i < 1; i++) {
                    ((Slot[]) node.slots[20])[i] = (Slot) objectAt(14 + i, (Component) node.slots[10]);
                }
                return;

            case 200:
                initPanel(node);
                Component child200_0 = (Component) objectAt(51, (Component) node.slots[10]);
                node.slots[11] = child200_0;
                Component child200_1 = (Component) objectAt(52, (Component) node.slots[10]);
                node.slots[12] = child200_1;
                Component child200_2 = (Component) objectAt(54, (Component) node.slots[10]);
                node.slots[15] = child200_2;
                Component child200_3 = (Component) objectAt(53, (Component) node.slots[10]);
                node.slots[13] = child200_3;
                setNextLink((Component) node.slots[12], (Component) node.slots[14]);
                return;

            case 205:
                // The menu (pack 107): item 0 is its entry list (kind 139, the count in bucket 1),
                // items 1 on are the entries (kind 147, the command each gives in short 8); the
                // first is selected. removeObject then hides the more-games entry if need be.
                Component list205 = (Component) objectAt(0, (Component) node.slots[4]);
                list205.slots[6] = new Component[getBucket(1, list205)];
                for (int i = 0; i < getBucket(1, list205); i++) {
                    setItemAt(i, (Component) objectAt(1 + i, (Component) node.slots[4]), list205);
                }
                setIntSlot(2, 0, list205);
                node.slots[7] = list205;
                removeObject(node);
                return;

            case 207:
                // Items 0 to 49 fill the array in slot 1, which needs at least 50 entries; item 50
                // goes to slot 0.
                for (int i = 0; i < 50; i++) {
                    ((Component[]) node.slots[1])[i] = (Component) objectAt(i, (Component) node.slots[4]);
                }
                Component child207 = (Component) objectAt(50, (Component) node.slots[4]);
                node.slots[0] = child207;
                return;

            case 208:
                // The array length comes from int 1 of the node and is filled from item 15 onward;
                // a count of 0 leaves an empty array. The arrays in slots 10 and 16 are not
                // resized here, so they must already hold at least int 2 and int 4 entries.
                Component[] children208 = new Component[getInt(1, node)];
                node.slots[7] = children208;
                Component pack208 = (Component) ((Component) node.slots[14]).slots[1];
                // The three counted runs start at items 15, 18 and 24. Counts of 3, 6 and 4 fill
                // items 15 to 17, 18 to 23 and 24 to 27 exactly, and a larger count reads into the
                // next run.
                for (int i = 0; i < getInt(1, node); i++) {
                    ((Component[]) node.slots[7])[i] = (Component) objectAt(15 + i, pack208);
                }
                for (int i = 0; i < getInt(2, node); i++) {
                    ((Component[]) node.slots[10])[i] = (Component) objectAt(18 + i, pack208);
                }
                for (int i = 0; i < getInt(4, node); i++) {
                    ((Component[]) node.slots[16])[i] = (Component) objectAt(24 + i, pack208);
                }
                Component child208_1 = (Component) objectAt(32, pack208);
                node.slots[15] = child208_1;
                for (int i = 0; i < 3; i++) {
                    ((Component[]) node.slots[9])[i] = (Component) objectAt(28 + i, pack208);
                }
                Component child208_2 = (Component) objectAt(33, pack208);
                node.slots[8] = child208_2;
                Component child208_3 = (Component) objectAt(34, pack208);
                node.slots[17] = child208_3;
                Component child208_4 = new Component((Component) node.slots[17], 188);
                node.slots[18] = child208_4;
                // Property 1 is set on the new component before it is attached at position 0, so
                // the attached component already carries that value.
                setProperty(1, 3000, (Component) node.slots[18]);
                attach(node, 0, (Component) node.slots[18]);
                for (int i = 0; i < 5; i++) {
                    ((Component[]) node.slots[11])[i] = (Component) objectAt(35 + i, pack208);
                }
                for (int i = 0; i < 5; i++) {
                    ((Component[]) node.slots[12])[i] = (Component) objectAt(40 + i, pack208);
                }
                for (int i = 0; i < 2; i++) {
                    ((Component[]) node.slots[13])[i] = (Component) objectAt(45 + i, pack208);
                }
                Component child208_5 = (Component) objectAt(31, (Component) ((Component) node.slots[14]).slots[1]);
                node.slots[19] = child208_5;
                // Any component left in slot 20 by an earlier pass is disposed before the new one
                // is made. Running this case twice on a node therefore releases the old component
                // instead of dropping it.
                if (node.slots[20] != null) {
                    dispose((Component) node.slots[20]);
                    node.slots[20] = null;
                }
                Component child208_6 = new Component((Component) node.slots[19], 69);
                node.slots[20] = child208_6;
                return;

            case 209:
                initScreen(node);
                return;

            case 222:
                rewriteNode((Component) node.slots[1]);
                return;

            case 211:
                initFrame(node);
                return;

            case 215:
                // The three children are rewritten before this node reads from slot 14. The ground
                // (180) and the map view (130) draw the session's map (drawTile, drawAll: slot 6).
                rewriteNode((Component) node.slots[6]);
                ((Component) node.slots[12]).slots[6] = ((Component) node.slots[6]).slots[2];
                ((Component) node.slots[8]).slots[6] = ((Component) node.slots[6]).slots[2];
                rewriteNode((Component) node.slots[12]);
                rewriteNode((Component) node.slots[8]);
                Component child215_0 = (Component) objectAt(1, (Component) node.slots[14]);
                node.slots[19] = child215_0;
                Component child215_1 = (Component) objectAt(2, (Component) node.slots[14]);
                node.slots[15] = child215_1;
                Component child215_2 = (Component) objectAt(48, (Component) node.slots[14]);
                node.slots[18] = child215_2;
                Component child215_3 = (Component) objectAt(49, (Component) node.slots[14]);
                node.slots[17] = child215_3;
                return;

            case 217:
                rewriteNode((Component) node.slots[6]);
                return;

            case 228:
                initCommon(node);
                Component child228_0 = (Component) objectAt(9, (Component) node.slots[4]);
                node.slots[14] = child228_0;
                Component child228_1 = (Component) objectAt(3, (Component) node.slots[4]);
                Component child228_2 = (Component) objectAt(6, (Component) node.slots[4]);
                node.slots[11] = child228_2;
                setNextLink(child228_1, (Component) node.slots[12]);
                ((Component) node.slots[9]).slots[3] = child228_1;
                return;

            case 235:
                initFrame(node);
                Component child235_0 = (Component) objectAt(2, (Component) node.slots[10]);
                node.slots[20] = child235_0;
                Component child235_1 = (Component) objectAt(3, (Component) node.slots[10]);
                node.slots[26] = child235_1;
                Component child235_2 = (Component) objectAt(4, (Component) node.slots[10]);
                node.slots[25] = child235_2;
                Component child235_3 = (Component) objectAt(5, (Component) node.slots[10]);
                node.slots[22] = child235_3;
                for (int i = 0; i < 3; i++) {
                    Component child235_4 = (Component) objectAt( 7 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[21])[i] = child235_4;
                }
                // Items 13 to 21 and 22 to 30 are read side by side, one pair per round.
                for (int i = 0; i < 9; i++) {
                    Component child235_5 = (Component) objectAt( 13 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[27])[i] = child235_5;
                    Component child235_6 = (Component) objectAt( 22 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[19])[i] = child235_6;
                }
                for (int i = 0; i < 6; i++) {
                    Component child235_7 = (Component) objectAt( 31 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[18])[i] = child235_7;
                }
                Component child235_8 = (Component) objectAt(10, (Component) node.slots[10]);
                node.slots[14] = child235_8;
                Component child235_9 = (Component) objectAt(11, (Component) node.slots[10]);
                node.slots[15] = child235_9;
                // Items 37 to 42 and 43 to 48 are read side by side, one pair per round.
                for (int i = 0; i < 6; i++) {
                    Component child235_10 = (Component) objectAt( 37 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[24])[i] = child235_10;
                    Component child235_11 = (Component) objectAt( 43 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[17])[i] = child235_11;
                }
                // Items 49 to 51 fill the slot 23 array.
                for (int i = 0; i < 3; i++) {
                    Component child235_12 = (Component) objectAt( 49 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[23])[i] = child235_12;
                }
                Component child235_13 = (Component) objectAt(6, (Component) node.slots[10]);
                Component child235_14 = (Component) node.slots[13];
                link(child235_13, child235_14);
                return;

            case 238:
                initCommon(node);
                Component child238_0 = (Component) objectAt(2, (Component) node.slots[4]);
                Component child238_1 = (Component) node.slots[13];
                setNextLink(child238_0, child238_1);
                Component child238_2 = (Component) objectAt(14, (Component) node.slots[4]);
                ((Component) node.slots[11]).slots[3] = child238_2;
                Component child238_3 = (Component) objectAt(15, (Component) node.slots[4]);
                Component child238_4 = (Component) ((Component) node.slots[10]).slots[2];
                walkTree(child238_3, child238_4);
                ((Component) node.slots[12]).slots[2] = child238_3;
                Component child238_5 = (Component) objectAt(3, (Component) node.slots[4]);
                node.slots[14] = child238_5;
                listLanguages(node);
                return;

            case 239:
                initPanel(node);
                return;

            case 244:
                if (updatingCityView) {
                    return;
                }
                initView(node);
                Slot child244_0 = (Slot) objectAt(14, (Component) node.slots[4]);
                Component child244_1 = (Component) node.slots[14];
                // The root has no owner (isRoot): the view's first node is the drawing target.
                Component child244_2 = drawTarget;
                Component child244_3 = (Component) child244_1.slots[7];
                Component child244_4 = new Component(child244_2, child244_3, child244_0);
                // Slot 10 of the child in slot 14 is set before that child is rewritten on the
                // next line, so the child's own pass sees the new component.
                child244_1.slots[10] = child244_4;
                rewriteNode((Component) node.slots[14]);
                rewriteNode((Component) node.slots[12]);
                refresh((Component) node.slots[12]);
                Component child244_5 = (Component) objectAt(50, (Component) node.slots[4]);
                node.slots[20] = child244_5;
                return;

            default:
                // Any kind not listed here gets only initCommon.
                initCommon(node);
                return;
        }
    }

/**
 * All state is static and shared by the whole program. The class only holds these fields and their
 * helpers.
 */





    /**
     * Slot 2 of the component must be an int array and slot an index within it. Otherwise the cast
     * or the store throws.
     */
    public static void setIntSlot2(int slot, int value, Component self) { ((int[]) self.slots[2])[slot] = value; }

    // The first int of the int[] in slot 2 (kind 238's option pair: the command code -96).
    public static void setIntSlot2(int value, Component self) {
        setIntSlot2(0, value, self);
    }

    /** Releases what a component holds according to its kind; kinds without special handling are recycled. */
    public static void release(Component self) {
        // Each kind has its own slot layout, so one slot number means different things in
        // different cases. Most cases pass a held component to applyAt with the current root's
        // slot 15 before dropping the reference.
        switch (self.kind) {
            case 1:
                if (self.slots[5] != null) detach((Component) self.slots[5]);
                recycle(self);
                break;
            case 3:
                // The component is deactivated only when it has items, and before slot 0 goes to
                // applyAt.
                if (self.slots[0] != null) { if (isOn(self)) setActive(false, self); applyAt((Component) self.slots[0], (Component) currentRoot().slots[15]); self.slots[0] = null; }
                break;
            case 7:
                // Element 1 of slot 2 has its field 2 and offset zeroed before the loop deactivates
                // both elements.
                if (((Component[]) self.slots[2])[1] != null) { setCounter(2, 0, ((Component[]) self.slots[2])[1]); setOffset(0, 0, ((Component[]) self.slots[2])[1]); }
                for (int i = 0; i < 2; i++) { ((Component[]) self.slots[0])[i] = null; if (((Component[]) self.slots[2])[i] != null) { deactivate(((Component[]) self.slots[2])[i]); ((Component[]) self.slots[2])[i] = null; } }
                self.slots[3] = null; applyAt((Component) self.slots[1], (Component) currentRoot().slots[15]); self.slots[1] = null;
                break;
            case 9:
            case 63:
            case 242:
                attachView((Slot) null, (Component) self.slots[2]);
                self.slots[3] = null;
                break;
            case 10:
                // While updatingCity is set nothing is released. Otherwise slots 1 and 3 must both hold
                // components, because release reads their kind with no null check.
                if (updatingCity) break;
                release((Component) self.slots[1]); release((Component) self.slots[3]);
                break;
            case 20: {
                // The root's slot 15 is read once and used for both slot 3 and slot 2. The phase
                // becomes 2 here.
                Component cache = (Component) currentRoot().slots[15];
                applyAt((Component) self.slots[3], cache);
                self.slots[4] = null; self.slots[3] = null; self.phase = 2; self.slots[1] = null;
                applyAt((Component) self.slots[2], cache);
                self.slots[2] = null;
                break;
            }
            case 24:
                // Kinds 24 and 209 both end in resetState2. Kind 24 first destroys slot 8 when it
                // is set.
                if (self.slots[8] != null) { destroy((Component) self.slots[8]); self.slots[8] = null; }
                resetState2(self);
                break;
            case 34:
                self.slots[1] = null;
                applyAt((Component) self.slots[2], (Component) currentRoot().slots[15]);
                self.slots[2] = null; self.slots[3] = null;
                break;
            case 36:
                for (int i = 0; i < ((Component[]) self.slots[1]).length; i++) ((Component[]) self.slots[1])[i] = null;
                self.slots[0] = null; applyAt((Component) self.slots[2], (Component) currentRoot().slots[15]); self.slots[3] = null; self.slots[2] = null;
                break;
            case 39:
                self.slots[12] = null; self.slots[7] = null; self.slots[6] = null; self.slots[14] = null;
                destroy((Component) self.slots[13]);
                if (self.slots[15] != null) { walkTree(null, (Component) self.slots[15]); self.slots[15] = null; }
                for (int i = 0; i < ((Component[]) self.slots[10]).length; i++) ((Component[]) self.slots[10])[i] = null;
                if (self.slots[8] != null) applyAt((Component) self.slots[8], (Component) currentRoot().slots[15]);
                self.slots[9] = null; self.slots[8] = null;
                break;
            case 40: {
                // Return and break end the call alike here, since nothing follows the switch.
                // While updatingViewMap is set the component keeps all its slots.
                if (updatingViewMap) return;
                // Slots 22 and 23 are cleared only together with their partner slots 13 and 9, so
                // they stay set when the partner is already empty.
                if (self.slots[13] != null) { release((Component) self.slots[13]); self.slots[13] = null; self.slots[22] = null; }
                if (self.slots[9] != null) { release((Component) self.slots[9]); self.slots[9] = null; self.slots[23] = null; }
                self.slots[11] = null; self.slots[14] = null; self.slots[21] = null; self.slots[20] = null;
                if (self.slots[15] != null) { deactivate((Component) self.slots[15]); self.slots[15] = null; }
                applyAt((Component) self.slots[16], (Component) currentRoot().slots[15]); self.slots[19] = null; self.slots[16] = null;
                // Slot 6 is released last and must be non-null.
                release((Component) self.slots[6]);
                break;
            }
            case 48:
                self.slots[14] = null; self.slots[13] = null; releaseAll(self);
                break;
            case 51:
            case 159:
                releaseSlots(self);
                break;
            case 54:
                self.slots[7] = null; closeView(self); self.slots[11] = null;
                break;
            case 59:
            case 105:
            case 126:
            case 149:
            case 234:
                walkTree(null, self); self.slots[4] = null;
                break;
            case 62:
                if (self.slots[1] != null) { destroy((Component) self.slots[1]); self.slots[1] = null; }
                if (self.slots[2] != null) { walkTree(null, (Component) self.slots[2]); }
                applyAt((Component) self.slots[0], (Component) currentRoot().slots[15]); self.slots[0] = null;
                break;
            case 64:
                disposeFirst(self);
                break;
            // The phase returns to 0 on both paths.
            case 65:
                // A registered component is taken out of the shared list instead of dropping slot 4.
                if (isRegistered(self)) { ((Vector) currentNode.slots[4]).removeElement(self); self.phase = 0; }
                else { self.slots[4] = null; self.phase = 0; }
                break;
            case 68:
            case 118:
            case 173:
                if (self.slots[1] != null) { applyAt((Component) self.slots[1], (Component) currentRoot().slots[15]); self.slots[2] = null; self.slots[1] = null; }
                break;
            case 72:
                self.slots[16] = null;
                setIntValue(3, 221, self);
                applyAt((Component) self.slots[15], (Component) currentRoot().slots[15]); self.slots[15] = null;
                releaseSlots(self);
                break;
            case 76:
                if (self.slots[14] != null) setActive(false, (Component) self.slots[14]);
                recycle(self);
                break;
            case 77:
            case 108:
            case 138:
            case 162:
                self.slots[7] = null; closeView(self);
                break;
            case 80:
                closeView(self);
                break;
            case 81:
                if (updatingModeRecord) break;
                reset((Component) self.slots[3]); reset((Component) self.slots[1]); clearFirst2((Component) self.slots[2]);
                break;
            case 82:
                self.slots[13] = null; self.slots[15] = null; releaseAll(self);
                break;
            case 84:
            case 189:
                self.slots[0] = null; applyAt((Component) self.slots[1], (Component) currentRoot().slots[15]); self.slots[1] = null; self.slots[2] = null;
                break;
            case 85:
                if (self.slots[1] != null) { release((Component) self.slots[1]); self.slots[1] = null; }
                self.slots[0] = null; applyAt((Component) self.slots[2], (Component) currentRoot().slots[15]); self.slots[2] = null;
                break;
            case 87:
                // Each of the four arrays is cleared for exactly 9 entries, so each needs at least
                // that many.
                for (int i = 0; i < 9; i++) { ((Slot[]) self.slots[11])[i] = null; ((Component[]) self.slots[22])[i] = null; ((Component[]) self.slots[21])[i] = null; ((Component[]) self.slots[20])[i] = null; }
                setNextLink(null, (Component) self.slots[17]); self.slots[14] = null; self.slots[12] = null; self.slots[13] = null; self.slots[19] = null;
                if (self.slots[25] != null) { destroy((Component) self.slots[25]); self.slots[25] = null; }
                self.slots[24] = null; self.slots[23] = null; self.slots[15] = null; self.slots[16] = null;
                recycle(self);
                break;
            case 88:
                self.slots[13] = null; self.slots[12] = null;
                recycle(self);
                break;
            case 98: {
                Component child = (Component) self.slots[0];
                // Slot 0 must be non-null. Its parent and its slot 8 are cleared, while slot 0 of
                // this component stays set.
                setParent(null, child); child.slots[8] = null;
                self.slots[1] = null;
                break;
            }
            case 99: {
                if (self.slots[2] != null) { walkTree(null, (Component) self.slots[2]); self.slots[2] = null; }
                applyAt((Component) self.slots[1], (Component) currentRoot().slots[15]); self.slots[1] = null;
                break;
            }
            case 102:
            case 116:
            case 131:
                releaseHandles(self);
                // For all three kinds, event 25, 6 goes to the current root only after the handles
                // are released.
                sendEvent(25, 6, currentRoot());
                break;
            case 106:
                if (updatingTileMap) break;
                // Every byte of slot 2 is overwritten with the same value, and the array stays
                // attached. While updatingTileMap is set, this kind is skipped.
                for (int i = 0; i < ((byte[]) self.slots[2]).length; i++) ((byte[]) self.slots[2])[i] = 102;
                // Slot 8 goes to applyAt only when slot 9 is set. Otherwise slot 8 is kept.
                if (self.slots[9] != null) { applyAt((Component) self.slots[8], (Component) currentRoot().slots[15]); self.slots[9] = null; self.slots[8] = null; }
                self.slots[3] = null;
                break;
            case 112:
                walkTree(null, (Component) self.slots[23]);
                self.slots[23] = null; self.slots[21] = null; self.slots[22] = null;
                releaseSlots(self);
                break;
            case 117:
                self.slots[7] = null; releaseHandles(self);
                break;
            case 124:
                for (int i = 0; i < ((Component[]) self.slots[13]).length; i++) ((Component[]) self.slots[13])[i] = null;
                self.slots[12] = null;
                if (self.slots[14] != null) { destroy((Component) self.slots[14]); self.slots[14] = null; }
                releaseAll(self);
                break;
            case 128: {
                if (updatingInfoPanel) break;
                // Counter 1 of slot 20 is reset only when it is positive, and before slot 20 is
                // dropped. While updatingInfoPanel is set, this kind is skipped.
                if (getCounter(1, (Component) self.slots[20]) > 0) setCounter(1, 0, (Component) self.slots[20]);
                self.slots[20] = null; setParent(null, (Component) self.slots[28]); self.slots[28] = null;
                self.slots[32] = null; self.slots[34] = null; self.slots[23] = null;
                // The first 4 rows of slot 17 are cleared before the slot itself is dropped, so
                // slot 17 needs at least 4 rows.
                for (int i = 0; i < 4; i++) ((Component[][]) self.slots[17])[i] = null;
                self.slots[17] = (Component[][]) null; self.slots[33] = null; self.slots[22] = null; self.slots[13] = null;
                // These arrays are emptied entry by entry but stay attached to the component.
                for (int i = 0; i < ((Component[]) self.slots[35]).length; i++) ((Component[]) self.slots[35])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[16]).length; i++) ((Component[]) self.slots[16])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[15]).length; i++) ((Component[]) self.slots[15])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[29]).length; i++) ((Component[]) self.slots[29])[i] = null;
                self.slots[24] = null; self.slots[25] = null; self.slots[26] = null;
                if (self.slots[30] != null) { destroy((Component) self.slots[30]); self.slots[30] = null; }
                self.slots[36] = null; self.slots[31] = null;
                if (self.slots[12] != null) { attachView((Slot) null, (Component) self.slots[12]); self.slots[12] = null; }
                self.slots[14] = null;
                applyAt((Component) self.slots[18], (Component) currentRoot().slots[15]); self.slots[19] = null; self.slots[18] = null;
                releaseAll(self);
                break;
            }
            case 129:
            case 130:
                if (self.slots[3] != null) release((Component) self.slots[3]);
                if (self.slots[5] != null) release((Component) self.slots[5]);
                self.slots[3] = null; self.slots[5] = null; self.slots[6] = null;
                break;
            case 132:
                if (self.slots[6] != null) walkTree(null, (Component) self.slots[6]);
                self.slots[6] = null; self.slots[5] = null;
                applyAt((Component) self.slots[4], (Component) currentRoot().slots[15]); self.slots[4] = null;
                // Slots 27 and 19 hold a 3 by 3 grid stored row by row, so row r, column col sits
                // at 3 * r + col; row 2, column 1 is index 7. Both arrays need at least 9 entries.
                applyAt((Component) self.slots[3], (Component) currentRoot().slots[15]); self.slots[3] = null;
                self.slots[1] = null; self.slots[2] = null;
                break;
            case 137:
                releaseSlots(self);
                break;
            case 140:
            // These kinds are left as they are. Unlike the default, they are not recycled.
            case 241:
                break;
            case 143:
            case 157:
                // The root's child 20 is refreshed before this component is recycled.
                refresh(getChild20(currentRoot())); recycle(self);
                break;
            case 145:
                releaseViews(self);
                walkTree(null, self); self.slots[4] = null;
                break;
            case 146:
                closeWindow(self);
                break;
            case 155:
                releaseHandles(self);
                break;
            case 165:
                // Four pairs are handled. Each non-null entry of slot 0 is released and each
                // non-null entry of slot 2 is walked, then cleared.
                for (int i = 0; i < 4; i++) {
                    Component parent = ((Component[]) self.slots[0])[i];
                    if (parent != null) { release(parent); ((Component[]) self.slots[0])[i] = null; }
                    Component child = ((Component[]) self.slots[2])[i];
                    if (child != null) { walkTree(null, child); ((Component[]) self.slots[2])[i] = null; }
                }
                break;
            case 174:
                shutdown(self);
                break;
            case 176:
                applyAt((Component) self.slots[10], (Component) currentRoot().slots[15]);
                self.slots[10] = null; self.slots[11] = null;
                closeWindow(self);
                break;
            case 177: {
                // Slot 10 is deactivated, released and then walked, in that order, and must be
                // non-null.
                deactivate((Component) self.slots[10]); release((Component) self.slots[10]); walkTree(null, (Component) self.slots[10]); self.slots[10] = null;
                clearRecursive((Component) self.slots[11]);
                for (int i = 0; i < ((Component[]) self.slots[13]).length; i++) ((Component[]) self.slots[13])[i] = null;
                self.slots[7] = null; releaseHandles(self);
                break;
            }
            case 180:
                cancel(self); self.slots[7] = null; self.slots[8] = null; self.slots[9] = null; self.slots[6] = null;
                walkTree(null, self);
                deactivate(self);
                break;
            case 183:
                setParent(null, (Component) self.slots[26]); setNextLink(null, (Component) self.slots[15]); self.slots[17] = null;
                self.slots[20] = null; self.slots[18] = null; self.slots[23] = null; self.slots[25] = null; self.slots[15] = null;
                self.slots[14] = null; self.slots[21] = null;
                applyAt((Component) self.slots[16], (Component) currentRoot().slots[15]); self.slots[16] = null;
                releaseAll(self);
                break;
            case 184: {
                Component list = (Component) self.slots[2];
                // With no list, only slots 5, 3 and 4 are cleared. The loop bound is read again on
                // every pass. Each entry's slot 5 must be non-null, since release reads its kind.
                if (list != null) {
                    // Each entry keeps the component to release in its slot 5.
                    for (int i = 0; i < getEntryCount(1, list); i++) release((Component) ((Component[]) list.slots[3])[i].slots[5]);
                    self.slots[2] = null;
                }
                self.slots[5] = null;
                applyAt((Component) self.slots[3], (Component) currentRoot().slots[15]); self.slots[3] = null; self.slots[4] = null;
                break;
            }
            case 186:
                if (self.slots[2] != null) { release((Component) self.slots[2]); self.slots[2] = null; }
                self.slots[1] = null; self.slots[3] = null; self.slots[9] = null;
                self.slots[6] = null; self.slots[7] = null; self.slots[8] = null;
                applyAt((Component) self.slots[5], (Component) currentRoot().slots[15]); self.slots[5] = null;
                applyAt((Component) self.slots[4], (Component) currentRoot().slots[15]); self.slots[4] = null;
                break;
            case 190:
                // The size of slot 17 minus 4 is narrowed to short. A size of 20 gives 16, and a
                // size below 4 gives a negative value.
                setPosition(getPosition((Component) self.slots[17]), (short) (getSize((Component) self.slots[17]) - 4), (Component) self.slots[17]);
                for (int i = 0; i < 8; i++) ((Slot[]) self.slots[21])[i] = null;
                for (int i = 0; i < 1; i++) ((Slot[]) self.slots[20])[i] = null;
                self.slots[22] = null; self.slots[23] = null;
                releaseSlots(self);
                break;
            case 200:
                self.slots[12] = null; self.slots[15] = null; self.slots[13] = null;
                releaseAll(self);
                break;
            case 207: {
                for (int i = 0; i < ((Component[]) self.slots[1]).length; i++) ((Component[]) self.slots[1])[i] = null;
                Component cache = (Component) currentRoot().slots[15];
                if (self.slots[2] != null) { applyAt((Component) self.slots[2], cache); self.slots[2] = null; self.slots[4] = null; }
                if (self.slots[3] != null) { applyAt((Component) self.slots[3], cache); self.slots[3] = null; }
                self.slots[0] = null;
                break;
            }
            case 208: {
                self.slots[7] = null;
                for (int i = 0; i < ((Component[]) self.slots[10]).length; i++) ((Component[]) self.slots[10])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[16]).length; i++) ((Component[]) self.slots[16])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[9]).length; i++) ((Component[]) self.slots[9])[i] = null;
                self.slots[8] = null; self.slots[15] = null;
                // releaseLinked is called while slot 18 still holds the linked component. Slot 18
                // is dropped only after that component's slot 1 is cleared, its index field set to
                // -1 and it is destroyed.
                if (self.slots[18] != null) {
                    releaseLinked(self);
                    Component linked = (Component) self.slots[18];
                    linked.slots[1] = null;
                    setCounter(0, -1, linked);
                    destroy((Component) self.slots[18]);
                    self.slots[18] = null;
                }
                self.slots[17] = null;
                applyAt((Component) self.slots[14], (Component) currentRoot().slots[15]); self.slots[14] = null;
                for (int i = 0; i < ((Component[]) self.slots[11]).length; i++) ((Component[]) self.slots[11])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[12]).length; i++) ((Component[]) self.slots[12])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[13]).length; i++) ((Component[]) self.slots[13])[i] = null;
                if (self.slots[20] != null) { destroy((Component) self.slots[20]); self.slots[20] = null; }
                self.slots[19] = null;
                break;
            }
            case 209:
                resetState2(self);
                break;
            case 222:
                release((Component) self.slots[1]);
                break;
            case 211:
            case 239:
                releaseAll(self);
                break;
            case 215:
                release((Component) self.slots[6]); release((Component) self.slots[12]);
                release((Component) self.slots[8]); release((Component) self.slots[9]);
                self.slots[19] = null; self.slots[15] = null; self.slots[16] = null;
                self.slots[18] = null; self.slots[17] = null; applyAt((Component) self.slots[13], (Component) currentRoot().slots[15]); self.slots[14] = null; self.slots[13] = null; self.slots[10] = null;
                setSource(null, (Component) self.slots[7]);
                break;
            case 217:
                release((Component) self.slots[6]);
                break;
            case 228:
                self.slots[14] = null; self.slots[11] = null; applyAt((Component) self.slots[10], (Component) currentRoot().slots[15]); recycle(self);
                break;
            case 235:
                for (int i = 0; i < 3; i++) ((Component[]) self.slots[21])[i] = null;
                for (int r = 0; r < 3; r++) {
                    for (int col = 0; col < 3; col++) { ((Component[]) self.slots[27])[3 * r + col] = null; ((Component[]) self.slots[19])[3 * r + col] = null; }
                    // Slots 18, 24 and 17 hold two entries per row at 2 * r + p, so row 2, p 1 is
                    // index 5 and each needs at least 6 entries. Slots 23 and 21 need at least 3.
                    for (int p = 0; p < 2; p++) ((Component[]) self.slots[18])[2 * r + p] = null;
                    for (int p = 0; p < 2; p++) { ((Component[]) self.slots[24])[2 * r + p] = null; ((Component[]) self.slots[17])[2 * r + p] = null; }
                    ((Component[]) self.slots[23])[r] = null;
                }
                self.slots[14] = null; self.slots[15] = null; self.slots[22] = null; self.slots[20] = null; self.slots[26] = null; self.slots[25] = null;
                releaseAll(self);
                break;
            case 244: {
                // While updatingCityView is set, this kind is left untouched, slots included.
                if (updatingCityView) break;
                if (self.slots[14] != null) {
                    // This check runs before slot 14 is deactivated, so it sees the state from
                    // before this release. The flag is cleared only when slot 14 is ready and slot
                    // 15 is active.
                    if (isReady((Component) self.slots[14]) && isActive((Component) self.slots[15])) setVisibilityFlag(false, self);
                    deactivate((Component) self.slots[14]); release((Component) self.slots[14]); walkTree(null, (Component) self.slots[14]);
                }
                unregister(self); clearQueue(self);
                // Slot 19 is removed as a child of this component before its tree is cleared.
                if (self.slots[19] != null) { removeChild((Component) self.slots[19], self); clearRecursive((Component) self.slots[19]); self.slots[19] = null; }
                releaseHandle(false, self);
                clearRecursive((Component) self.slots[17]);
                if (self.slots[16] != null) { removeChild((Component) self.slots[16], self); self.slots[16] = null; }
                clearOverlay(self);
                clearRecursive((Component) self.slots[12]);
                // The root's child 20 is refreshed before its slot 1 is released.
                self.slots[20] = null; Component channel = getChild20(currentRoot()); refresh(channel); releaseNodeZero((Component) channel.slots[1]); self.slots[7] = null;
                releaseHandles(self);
                break;
            }
            // Any kind not listed is recycled with none of its slots cleared first.
            default:
                recycle(self); break;
        }
    }


/**
 * Static holder for the shared node state and the flags that gate rewrite; all members are static,
 * so every caller sees the same values.
 */





    /**
     * The node's slots[0] must hold a short[]; any other content throws ClassCastException, and an
     * index outside that array throws ArrayIndexOutOfBoundsException.
     */
    public static void setShortSlot(int index, short value, Component node) {
        ((short[]) node.slots[0])[index] = value;
    }

    // Walks the owner chain of node and reports whether other is on it.
    private static boolean containsNode(Component node, Component other) {
        // The check starts with node itself, so a node counts as on its own chain. A null node
        // gives false, and an owner chain that loops back on itself never ends.
        for (; node != null; node = getParentNode(node)) {
            if (node == other) return true;
        }
        return false;
    }

    // Builds or refreshes the child nodes of a node according to its kind.
    public static void rewrite(Component node) {
        // Kinds not listed fall to initDefault. The empty cases 98, 140 and 241 skip that call on
        // purpose. Recursive calls have no depth guard, so the slots reached from a node must not
        // lead back to it.
        switch (node.kind) {
            case 7: {
                Component pack = allocate(103, (Component) currentRoot().slots[15]);
                node.slots[1] = pack;
            } break;
            case 10: {
                if (updatingCity) return;
                rewrite((Component) node.slots[1]);
            } break;
            case 209: case 24: {
                Component pack = allocate(115, (Component) currentRoot().slots[15]);
                node.slots[2] = pack;
            } break;
            case 84: case 189: {
                Component pack = allocate(21, (Component) currentRoot().slots[15]);
                node.slots[1] = pack;
                // Many cases copy the new child's slots[1] into the next slot. That copy must come
                // after the allocation is stored, or it would read the old child.
                node.slots[2] = ((Component) node.slots[1]).slots[1];
            } break;
            case 208: {
                Component pack = allocate(114, (Component) currentRoot().slots[15]);
                node.slots[14] = pack;
            } break;
            // The status panel: its view (kind 208, slot 1) holds the packs.
            case 222: rewrite((Component) node.slots[1]); break;
            case 132: {
                Component pack = allocate(116, (Component) currentRoot().slots[15]);
                node.slots[4] = pack;
                pack = allocate(140, (Component) currentRoot().slots[15]);
                node.slots[3] = pack;
            } break;
            case 215: {
                rewrite((Component) node.slots[6]);
                rewrite((Component) node.slots[12]);
                rewrite((Component) node.slots[8]);
                rewrite((Component) node.slots[9]);
                Component pack = allocate(114, (Component) currentRoot().slots[15]);
                node.slots[13] = pack;
                node.slots[14] = ((Component) node.slots[13]).slots[1];
            } break;
            case 99: {
                Component pack = allocate(104, (Component) currentRoot().slots[15]);
                node.slots[1] = pack;
            } break;
            case 184: {
                Component pack = allocate(101, (Component) currentRoot().slots[15]);
                node.slots[3] = pack;
                node.slots[4] = ((Component) node.slots[3]).slots[1];
            } break;
            case 72: {
                prepare(node);
                // Slot 3 is written before the allocation because allocate reads the kind back
                // from slot 3.
                setIntValue(3, getIconId((Component) node.slots[21]), node);
                Component cache = (Component) currentRoot().slots[15];
                Component pack = allocate(getIntValue(3, node), cache);
                node.slots[15] = pack;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
                setIntValue(2, 1, node);
            } break;
            case 137: {
                prepare(node);
                setIntValue(3, 126, node);
                Component cache = (Component) currentRoot().slots[15];
                Component pack = allocate(getIntValue(3, node), cache);
                node.slots[15] = pack;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
            } break;
            case 207: {
                Component cache = (Component) currentRoot().slots[15];
                // slots[2] and its copy in slots[4] are built only the first time. slots[3] is
                // replaced on every call, and any previous node there goes to recycleNode first.
                if ((Component) node.slots[2] == null) {
                    Component pack = allocate(10, cache);
                    node.slots[2] = pack;
                    node.slots[4] = ((Component) node.slots[2]).slots[1];
                }
                if ((Component) node.slots[3] != null) {
                    recycleNode((Component) node.slots[3], cache);
                }
                Component replacement = allocate(219, cache);
                node.slots[3] = replacement;
            } break;
            case 118: case 68: case 173: {
                // This case does nothing once slots[1] is set, so calling it again keeps the
                // existing child.
                if ((Component) node.slots[1] == null) {
                    Component cache = (Component) currentRoot().slots[15];
                    Component pack = allocate(getCounter(0, node), cache);
                    node.slots[1] = pack;
                    node.slots[2] = ((Component) node.slots[1]).slots[1];
                }
            } break;
            case 34: {
                Component pack = allocate(12, (Component) currentRoot().slots[15]);
                node.slots[2] = pack;
                pack = (Component) node.slots[2];
                node.slots[3] = pack.slots[1];
            } break;
            case 36: {
                Component pack = allocate(5, (Component) currentRoot().slots[15]);
                node.slots[2] = pack;
                node.slots[3] = ((Component) node.slots[2]).slots[1];
            } break;
            case 112: {
                prepare(node);
                Component top = getChild2Active(getChild3(getChild16(currentRoot())));
                // The value is 1 only when updatingModeRecord is false and the component's phase is 7. The
                // value is stored in short slot 5 and read back to choose the source.
                int topInPhase7 = (updatingModeRecord) ? 0 : (((byte) top.phase == 7) ? 1 : 0);
                setShortSlot(5, (short) topInPhase7, node);
                if (getShortValue(5, node) != 0) {
                    Component source = (Component) getChild3Safe(top).slots[0];
                    node.slots[22] = source;
                    setIntValue(3, getIconId((Component) node.slots[22]), node);
                    // The source is slots[22], taken from the active child, with state 1.
                    // Otherwise the source is slots[20], whose state byte goes into slot 2.
                    setIntValue(2, 1, node);
                } else {
                    setIntValue(3, getIconId((Component) node.slots[20]), node);
                    setIntValue(2, (byte) ((Component) node.slots[20]).state, node);
                }
                Component cache = (Component) currentRoot().slots[15];
                Component pack = allocate(getIntValue(3, node), cache);
                node.slots[15] = pack;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
            } break;
            case 190: {
                Component selector = (Component) node.slots[22];
                // Phases 0 to 2 take the kind from the selected child. Phases 6 and 7 take it from
                // the active child. Any other phase keeps 130.
                int packId = 130;
                if ((byte) selector.phase >= 0 && (byte) selector.phase <= 2) {
                    packId = getIconId(firstChild(selectedChild(getChild16(currentRoot()))));
                }
                if ((byte) selector.phase >= 6 && (byte) selector.phase <= 7) {
                    packId = getIconId((Component) getChild3Safe(getChild2Active(getChild3(getChild16(currentRoot())))).slots[0]);
                }
                setIntValue(3, packId, node);
                Component cache = (Component) currentRoot().slots[15];
                Component pack = allocate(getIntValue(3, node), cache);
                node.slots[15] = pack;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
                // Unlike cases 72, 112 and 137, prepare runs here after the allocation.
                prepare(node);
            } break;
            case 62: {
                Component pack = allocate(102, (Component) currentRoot().slots[15]);
                node.slots[0] = pack;
            } break;
            case 85: {
                Component pack = allocate(117, (Component) currentRoot().slots[15]);
                node.slots[2] = pack;
            } break;
            case 180: {
                Component pack = allocate(6, (Component) currentRoot().slots[15]);
                node.slots[7] = pack;
                node.slots[8] = ((Component) node.slots[7]).slots[1];
            } break;
            case 87: {
                initDefault(node);
                Component session = getChild16(currentRoot());
                Component part = (Component) session.slots[5];
                int hasChild = (part != null) ? 1 : 0;
                // The shared session is reset only when its slots[5] is empty.
                if (hasChild == 0) {
                    resetNode(session);
                }
            } break;
            case 40: {
                if (updatingViewMap) return;
                rewrite((Component) node.slots[6]);
                Component pack = allocate(131, (Component) currentRoot().slots[15]);
                node.slots[16] = pack;
                node.slots[19] = ((Component) node.slots[16]).slots[1];
            } break;
            case 3: {
                Component pack = allocate(0, (Component) currentRoot().slots[15]);
                node.slots[0] = pack;
            } break;
            case 131: {
                initBuffers(node);
                Component sounds = getChild20(currentRoot());
                sounds = (Component) sounds.slots[1];
                // The kind-2 node is created lazily, so existing content at this slot is never
                // replaced.
                if ((Component) sounds.slots[1] == null) {
                    Component pack = allocate(2, (Component) currentRoot().slots[15]);
                    sounds.slots[1] = pack;
                }
            } break;
            case 64: {
                if (updatingMarkers) return;
                int hasChild = hasPending(node) ? 1 : 0;
                if (hasChild != 0) {
                    rewrite((Component) node.slots[1]);
                }
            } break;
            case 129: case 130: {
                Component tempNode;
                // Kind 129 gets new 146 and 84 children. Kind 130 gets a 176 child built from its
                // own slots[4] and an 189 child. Both children are then rewritten in turn.
                if (node.kind != 130) {
                    tempNode = new Component(146);
                    node.slots[3] = tempNode;
                    tempNode = new Component(84);
                    node.slots[5] = tempNode;
                } else {
                    tempNode = new Component((Component) node.slots[4], 176);
                    node.slots[3] = tempNode;
                    tempNode = new Component(189);
                    node.slots[5] = tempNode;
                }
                rewrite((Component) node.slots[3]);
                rewrite((Component) node.slots[5]);
            } break;
            case 116: initBuffers(node); break;
            case 174: {
                initBuffers(node);
                if (getMode(node) != 4) {
                    updateMode(node);
                }
            } break;
            case 102: initBuffers(node); break;
            case 128: {
                if (updatingInfoPanel) return;
                prepare(node);
                Component pack = allocate(11, (Component) currentRoot().slots[15]);
                node.slots[18] = pack;
                node.slots[19] = ((Component) node.slots[18]).slots[1];
            } break;
            case 58: {
                int hidden;
                if (updatingSession) return;
                // Slots 1, 2 and 3 may be null and are skipped when they are, but slots[5] is used
                // without a null check. A child is rewritten only when it is not hidden and not
                // yet ready.
                if ((Component) node.slots[1] != null && !isHidden((Component) node.slots[1]) && !isReady((Component) node.slots[1])) {
                    rewrite((Component) node.slots[1]);
                }
                if ((Component) node.slots[2] != null && !isHidden((Component) node.slots[2]) && !isReady((Component) node.slots[2])) {
                    rewrite((Component) node.slots[2]);
                }
                hidden = isHidden((Component) node.slots[5]) ? 1 : 0;
                if (hidden == 0 &&
                        !isReady((Component) node.slots[5])) {
                    rewrite((Component) node.slots[5]);
                }

                if ((Component) node.slots[3] != null) {
                    hidden = isHidden((Component) node.slots[3]) ? 1 : 0;
                    if (hidden == 0 &&
                            !isReady((Component) node.slots[3])) {
                        rewrite((Component) node.slots[3]);
                    }
                }

                refreshTop((Component) node.slots[4]);
            } break;
            case 106: {
                if (updatingTileMap) return;
                Component cache = (Component) currentRoot().slots[15];
                // The allocated kind is this node's counter 0, so getCounter must give a valid
                // kind.
                Component pack = allocate(getCounter(0, node), cache);
                node.slots[8] = pack;
                node.slots[9] = ((Component) node.slots[8]).slots[1];
            } break;
            case 146: initBase(node); break;
            case 98: {
            } break;
            case 183: {
                prepare(node);
                rewrite((Component) node.slots[20]);
                setIntValue(2, getIconId((Component) node.slots[20]), node);
                Component cache = (Component) currentRoot().slots[15];
                Component pack = allocate(getIntValue(2, node), cache);
                node.slots[16] = pack;
                node.slots[17] = ((Component) node.slots[16]).slots[1];
            } break;
            case 200: prepare(node); break;
            case 186: {
                Component pack = allocate(140, (Component) currentRoot().slots[15]);
                node.slots[5] = pack;
                pack = allocate(127, (Component) currentRoot().slots[15]);
                node.slots[4] = pack;
            } break;
            case 140: {
            } break;
            case 51: prepare(node); break;
            case 39: {
                Component pack = allocate(121, (Component) currentRoot().slots[15]);
                node.slots[8] = pack;
                node.slots[9] = ((Component) node.slots[8]).slots[1];
            } break;
            case 239: prepare(node); break;
            case 20: {
                Component cache = (Component) currentRoot().slots[15];
                // The kind is offset by counter 0; for example, a counter of 2 allocates kind 95.
                Component firstPack = allocate(93 + getCounter(0, node), cache);
                node.slots[3] = firstPack;
                node.slots[4] = ((Component) node.slots[3]).slots[1];
                Component secondPack = allocate(124, (Component) currentRoot().slots[15]);
                node.slots[2] = secondPack;
            } break;
            case 241: {
            } break;
            case 82: prepare(node); break;
            case 48: prepare(node); break;
            case 124: case 159: prepare(node); break;
            case 155: initBuffers(node); break;
            case 228: {
                Component cache = (Component) currentRoot().slots[15];
                Component pack = allocate(getCounter(6, node), cache);
                node.slots[10] = pack;
                initDefault(node);
            } break;
            case 211: prepare(node); break;
            case 217: rewrite((Component) node.slots[6]); break;
            case 176: {
                initBase(node);
                Component pack = allocate(12, (Component) currentRoot().slots[15]);
                node.slots[10] = pack;
                node.slots[11] = ((Component) node.slots[10]).slots[1];
            } break;
            case 177: {
                // The new kind-40 node is rewritten before its back-link is set. If updatingViewMap is
                // true, that rewrite returns at once, but slots[5] still points back to this node.
                Component child = new Component(((Component) node.slots[9]), 40);
                node.slots[10] = child;
                rewrite((Component) node.slots[10]);
                ((Component) node.slots[10]).slots[5] = node;
                finish(node);
            } break;
            case 235: prepare(node); break;
            case 117: finish(node); break;
            case 244: {
                if (updatingCityView) return;
                Component root = currentRoot();
                Component focusNode = getChild16(root);
                // A kind-58 focus node is released. Any other focus node only has its buffers
                // cleared.
                if (focusNode.kind != 58) {
                    clearBuffers(focusNode);
                } else {
                    releasePrimary(focusNode);
                }

                Component rootAtIndex16Component = getChild16(root);
                // The shared child is rewritten only if it is not yet initialized, so repeated
                // calls do not rebuild it.
                if (!isInitialized(rootAtIndex16Component)) {
                    rewrite(rootAtIndex16Component);
                }
                Component sounds = (Component) getChild20(root).slots[1];
                // Kind 4 is allocated only into an empty slot.
                if ((Component) sounds.slots[0] == null) {
                    Component pack = allocate(4, (Component) currentRoot().slots[15]);
                    sounds.slots[0] = pack;
                }
                // slots[14] must be rewritten before the bounds are copied into it and before its
                // back-link to this node is set.
                rewrite((Component) node.slots[14]);
                Component target = (Component) node.slots[14];
                setShorts(root, target);
                ((Component) node.slots[14]).slots[5] = node;
                // Marking slots[12] dirty and calling finish come last, after the children are in
                // place. The status panel there (kind 222) takes its view's pack.
                rewrite((Component) node.slots[12]);
                markDirty((Component) node.slots[12]);
                finish(node);
            } break;
            default: initDefault(node); break;
        }
    }


/**
 * Holds the engine's global state in static fields. The flags updatingCity, updatingMarkers,
 * updatingModeRecord, updatingGroups and updatingPopulation each make writeRecord skip one record kind entirely, so nothing at all is written for
 * that record.
 */

    // Updates the widgets held in the component's data slots according to its kind.
    public static void writeInstruction(Component component) {
        // Kinds other than 183, 137, 190, 72, 235 and 112 only refresh the node. Every branch
        // except kind 183 ends with its own refresh or return.
        short kind = component.kind;
        if (kind != 183) {
            if (kind != 137) {
                if (kind != 190) {
                    if (kind != 72) {
                        if (kind != 235) {
                            if (kind != 112) {
                                refreshTop(component);
                                return;
                            }
                            Component first = (Component) component.slots[20];
                            Component text;
                            if (readField(5, component) != 0) {
                                text = (Component) objectAt(0, (Component) component.slots[16]);
                            } else {
                                text = (Component) objectAt(0, (Component) component.slots[16]);
                            }
                            Component label = (Component) component.slots[13];
                            attachChild(new Component(text, 78), label);
                            Component texts = (Component) component.slots[16];
                            Component entryText = (Component) objectAt(getIndex(2, component), texts);
                            Component entryLabel = (Component) component.slots[18];
                            attachChild(new Component(entryText, 78), entryLabel);
                            if (readField(5, component) != 0) {
                                setActive(false, (Component) component.slots[23]);
                            } else {
                                byte frame = (byte) first.mode;
                                // A code of 12 hides data[23] instead of selecting a frame. Any
                                // other code selects frame code - 0 and shows data[23].
                                if (frame != 12) {
                                    selectFrame(frame - 0, (Component) component.slots[21]);
                                    setActive(true, (Component) component.slots[23]);
                                } else {
                                    setActive(false, (Component) component.slots[23]);
                                }
                            }
                            refreshTop(component);
                            return;
                        }
                        Component first = getChild3Active(getChild2Active(getChild16(currentRoot())));
                        Component session = getChild16(currentRoot());
                        Component third = getChild3Active(getChild2Active(session));
                        int release = levelOf(getChild3(session));
                        int count = getSlotCount(third);
                        Component text;
                        // The first test wins: with count 1 and release 0, template 0 is used, not
                        // template 2. With count 5, release 4 picks template 2, release 5 takes a
                        // plain component, and release 2 fills template 1 with 2 and 5.
                        if (release == 0 && !isPhaseNot2(third)) {
                            Component filled = new Component(((Component[]) component.slots[21])[0], 78);
                            text = filled;
                            addCell(filled, (byte) 37, count);
                        } else if (release == count - 1) {
                            text = new Component(((Component[]) component.slots[21])[2], 78);
                        } else if (release == count) {
                            text = new Component(78);
                        } else {
                            Component filled = new Component(((Component[]) component.slots[21])[1], 78);
                            text = filled;
                            addCell(filled, (byte) 37, release);
                            addCell(filled, (byte) 37, count);
                        }
                        attachChild(text, (Component) component.slots[22]);
                        // All nine widgets in data[27] are hidden first, so only the rows reached
                        // below end up shown.
                        for (int i = 0; i < 9; i++) {
                            setActive(false, ((Component[]) component.slots[27])[i]);
                        }
                        // Groups 5..9 first, then 0..4 without 3, and group 3 last.
                        int row = 0;
                        for (int group = 5; group <= 9; group++) {
                            row = updateCosts((byte) group, row, component);
                        }
                        for (int group = 0; group <= 4; group++) {
                            byte groupId = (byte) group;
                            if (groupId != 3) {
                                row = updateCosts(groupId, row, component);
                            }
                        }
                        int nextRow = updateCosts((byte) 3, row, component);
                        if (isSet(first)) {
                            Component items = getChildAlt(first);
                            for (int i = 0; i < childCount(items); i++) {
                                short itemId = (short) ((int[]) items.slots[1])[i];
                                int rowIndex = nextRow;
                                Component sixth = getChild16(currentRoot());
                                Component seventh = getChild3Active(getChild2Active(sixth));
                                // Item widgets sit six slots after their row. With nextRow at 1
                                // that is widget 7, so nextRow + 6 has to stay inside data[27] and
                                // data[19].
                                int widgetIndex = nextRow + 6;
                                setActive(true, ((Component[]) component.slots[27])[widgetIndex]);
                                boolean executed = executeCommand((byte) 10, seventh);
                                int frame;
                                if (isPhaseNot2(seventh)) {
                                    frame = 2;
                                } else {
                                    frame = 0;
                                }
                                // A successful command overrides the kind-based frame. The result
                                // is frame 1 if executed, else 2 when isPhaseNot2 holds, else 0.
                                if (executed) {
                                    frame = 1;
                                }
                                selectFrame(frame, ((Component[]) component.slots[19])[widgetIndex]);
                                Component itemText = new Component(getItemShort(itemId, getChild1(sixth)), 78);
                                Component itemLabel = ((Component[]) component.slots[23])[rowIndex];
                                attachChild(itemText, itemLabel);
                                // Centres the label inside its owner.
                                short offset = (short) ((getShortG(getParentNode(itemLabel)) - getShortG(itemLabel)) / 2);
                                setExtent(getLevel2Safe(itemLabel), offset, itemLabel);
                                nextRow++;
                            }
                        }
                        // Each row is 31 high, so 4 rows give a height of 124 at width 144.
                        setExtent((short) 144, (short) (nextRow * 31), (Component) component.slots[25]);
                        linkPair((Component) component.slots[26], (Component) component.slots[20], (Component) component.slots[16]);
                        arrangeObjects((Component) component.slots[20]);
                        boolean full;
                        // The list counts as full once its entry count reaches capacity, not
                        // just when it exceeds it.
                        if (getSlotCount((Component) component.slots[20]) >= getLevel2((Component) component.slots[20])) {
                            full = true;
                        } else {
                            full = false;
                        }
                        setFlag(full, (Component) component.slots[13]);
                        return;
                    }
                    Component text = (Component) objectAt(25, (Component) component.slots[10]);
                    Component label = (Component) component.slots[13];
                    attachChild(new Component(text, 78), label);
                    Component entryText;
                    if (readField(5, component) != 0) {
                        Component texts = (Component) component.slots[10];
                        entryText = (Component) objectAt(getIndex(2, component), texts);
                    } else {
                        Component texts = (Component) component.slots[16];
                        entryText = (Component) objectAt(getIndex(2, component), texts);
                    }
                    Component entryLabel = (Component) component.slots[18];
                    attachChild(new Component(entryText, 78), entryLabel);
                    refreshTop(component);
                    return;
                }
                Component session = getChild16(currentRoot());
                Component cityData = getChild3(session);
                Component actionPick;
                if (updatingCity) {
                    actionPick = null;
                } else {
                    actionPick = (Component) cityData.slots[5];
                }
                Component pick = actionPick;
                Component text = (Component) objectAt(20, (Component) component.slots[10]);
                Component label = (Component) component.slots[13];
                attachChild(new Component(text, 78), label);
                Component texts = (Component) component.slots[16];
                Component entryText = (Component) objectAt(getIndex(2, component), texts);
                Component entryLabel = (Component) component.slots[18];
                attachChild(new Component(entryText, 78), entryLabel);
                Component icon = (Component) component.slots[23];
                setActive(true, icon);
                Slot slot = null;
                Component eleventh = (Component) component.slots[22];
                // States 0 to 2 pick a slot by cell from data[21], and state 4 picks one by level
                // from data[20]. States 5 and 8 use lookup entry 13 or 12. States 3, 6 and 7 hide
                // data[23] and leave slot null, and any state outside 0 to 8 also leaves it null.
                if ((byte) eleventh.phase >= 0 && (byte) eleventh.phase <= 2) {
                    int cell = getCell(getChild2Active(session));
                    slot = ((Slot[]) component.slots[21])[cell];
                } else if ((byte) eleventh.phase == 3) {
                    setActive(false, icon);
                } else if ((byte) eleventh.phase == 4) {
                    byte level = (byte) getLevel7(pick);
                    slot = ((Slot[]) component.slots[20])[level];
                } else if ((byte) eleventh.phase != 6 && (byte) eleventh.phase != 7) {
                    int lastMode;
                    if ((byte) eleventh.phase == 8) {
                        lastMode = 1;
                    } else {
                        lastMode = 0;
                    }
                    if (lastMode != 0 || (byte) eleventh.phase == 5) {
                        Component region = getRegion(getChild3(session));
                        int entry;
                        if (region.phase != 0 && isReady(region)) {
                            entry = 13;
                        } else {
                            entry = 12;
                        }
                        slot = (Slot) objectAt(entry, (Component) component.slots[10]);
                    }
                } else {
                    setActive(false, icon);
                }
                // setSlot can receive null here whenever none of the branches above assigned a
                // slot.
                if (isOn(icon)) {
                    setSlot(slot, icon);
                    selectFrame(1, icon);
                }
                refreshTop(component);
                return;
            }
            Component text = (Component) objectAt(25, (Component) component.slots[10]);
            Component label = (Component) component.slots[13];
            attachChild(new Component(text, 78), label);
            Component texts = (Component) component.slots[16];
            Component entryText = (Component) objectAt(getIndex(2, component), texts);
            Component entryLabel = (Component) component.slots[18];
            attachChild(new Component(entryText, 78), entryLabel);
            refreshTop(component);
            return;
        }
        // This must run before the readField(5, component) calls below, since they read the value
        // stored here.
        setShortSlot(5, (short) (byte) getBucket(2, (Component) component.slots[19]), component);
        Component amountLabel = (Component) component.slots[23];
        Component second = (Component) component.slots[20];
        // The sign and the magnitude are split so that the number text always gets a non-negative
        // value. For example, -7 gives magnitude 7 and a '-' prefix later.
        int index = computeIndex((byte) readField(5, component), second);
        int magnitude = index;
        int negative;
        if (index < 0) {
            negative = 1;
        } else {
            negative = 0;
        }
        if (index < 0) {
            magnitude = -index;
        }
        Component digits = new Component(magnitude, 78);
        // lastIndex is always length - 1, so when length is at least 2 it lies within 0..maxIndex
        // and end stays lastIndex.
        int lastIndex = cStringLength((byte[]) digits.slots[0]) - 1;
        int end = lastIndex;
        int length = cStringLength((byte[]) digits.slots[0]);
        Component part;
        // A string of length 0 or 1 falls back to new Component(78). Longer strings pass start 1
        // and end length - 1, so a length of 4 gives 1 and 3.
        if (1 >= length) {
            part = new Component(78);
        } else {
            int maxIndex = length - 1;
            if (lastIndex < 0 || lastIndex > maxIndex) {
                end = maxIndex;
            }
            part = new Component(digits, 1, end, 78);
        }
        Component copy = new Component(part, 78);
        Component amountText = new Component(copy, 78);
        // Prefixes '-' or '+' for a non-zero value and appends '$'.
        if (magnitude != 0) {
            int sign;
            if (negative != 0) {
                sign = 45;
            } else {
                sign = 43;
            }
            appendByte(0, (byte) sign, amountText);
        }
        appendByte(cStringLength((byte[]) amountText.slots[0]), (byte) 36, amountText);
        attachChild(amountText, amountLabel);
        Component text;
        // A mode of 2 or more always takes entry 10 from data[10]. Lower modes look up an encoding
        // in data[17].
        if ((byte) readField(5, component) >= 2) {
            text = (Component) objectAt(10, (Component) component.slots[10]);
        } else {
            Component texts = (Component) component.slots[17];
            text = (Component) objectAt(getEncoding((byte) readField(5, component), component), texts);
        }
        Component label = (Component) component.slots[24];
        attachChild(new Component(text, 78), label);
        short position = getShortD((Component) component.slots[18]);
        // The position comes from data[18]. It is set first with the current height and then again
        // with the computed extent below.
        setExtent(position, getShortG(label), label);
        // extent is the first entry of the stream times field 4. For example, 5 × 12 gives 60,
        // which is then truncated to a short.
        int extent = getFirstEntry((BitStream) label.slots[3]) * readField(4, label);
        setExtent(position, (short) extent, label);
        Component ninth = (Component) component.slots[14];
        // Linking and arranging happen after the extent is set, so the layout sees the new height.
        linkPair(getParentNode(label), (Component) component.slots[18], ninth);
        arrangeObjects((Component) component.slots[18]);
        boolean overflow;
        // The flag on data[13] is raised only when the computed extent is strictly greater than
        // the height of data[18]. An equal height does not count.
        if (extent > getShortG((Component) component.slots[18])) {
            overflow = true;
        } else {
            overflow = false;
        }
        setFlag(overflow, (Component) component.slots[13]);
        Component tenth = (Component) component.slots[21];
        Component eleventh = (Component) component.slots[19];
        boolean empty;
        // data[21] is shown only when field 8 of the looked-up table entry is zero.
        if ((byte) readField(8, selectedChild(eleventh)) == 0) {
            empty = true;
        } else {
            empty = false;
        }
        setActive(empty, tenth);
        detectLanguage((Component) component.slots[13]);
    }

    // Writes the record to the output with one layout per record kind; absent entries are padded with zero bytes.
    public static void writeRecord(Component out, Component record) {
        // Each case fixes the byte order of its record, so reordering writes changes the layout.
        // The casts to byte and short keep only the low bits: a counter of 300 is written as the
        // byte 44.
        switch (record.kind) {
            case 10:
                if (updatingCity) {
                    return;
                }
                // The nested records follow in the order 1, 7, 8, 5, 2, 3, after the fixed fields.
                writeInt(getCounter(1, record), out);
                writeByte((byte) getCounter(2, record), out);
                writeInt(getCounter(3, record), out);
                if (record.phase != 0) {
                    writeByte((byte) 1, out);
                } else {
                    writeByte((byte) 0, out);
                }
                writeByte((byte) getCounter(0, record), out);
                writeByte((byte) record.mode, out);
                writeRecord(out, (Component) record.slots[1]);
                writeRecord(out, (Component) record.slots[7]);
                writeRecord(out, (Component) record.slots[8]);
                writeRecord(out, (Component) record.slots[5]);
                writeRecord(out, (Component) record.slots[2]);
                writeRecord(out, (Component) record.slots[3]);
                return;
            case 14:
                writeByte((byte) record.stage, out);
                writeShort((short) getCounter(4, record), out);
                writeShort((short) getCounter(5, record), out);
                writeByte((byte) record.phase, out);
                writeByte((byte) getCounter(2, record), out);
                writeByte((byte) getCounter(3, record), out);
                writeByte((byte) getCounter(1, record), out);
                writeByte((byte) getCounter(0, record), out);
                return;
            case 20:
                writeByte((byte) getCounter(0, record), out);
                return;
            case 36:
                for (int i = 0; i < 5; i++) {
                    writeShort((short) ((int[]) record.slots[5])[i], out);
                    writeByte((byte) ((int[]) record.slots[8])[i], out);
                    writeByte((byte) ((int[]) record.slots[7])[i], out);
                }
                return;
            case 47:
                writeBoth(out, record);
                // The mode is cast to byte before being widened to int, so it is sign-extended. A
                // mode of 200 is written as the int -56.
                writeInt((byte) record.state, out);
                return;
            case 53:
                {
                    // The scan stops at 240 slots or once count active children are written,
                    // whichever comes first. If fewer active children exist, fewer records are
                    // written than the count byte says.
                    int count = getCounter(0, record);
                    writeByte((byte) count, out);
                    int written = 0;
                    for (int i = 0; i < 240 && written < count; i++) {
                        Component child = ((Component[]) record.slots[1])[i];
                        if (isActive2(child)) {
                            writeRecord(out, child);
                            written++;
                        }
                    }
                    // Padding fills the block up to 40 entries of three zero bytes each. With 25
                    // written that is 15 × 3 = 45 zero bytes, and with 40 or more written there is
                    // no padding.
                    for (int i = written; i < 40; i++) {
                        for (int j = 0; j < 3; j++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    return;
                }
            case 60:
                writeRecord(out, (Component) record.slots[0]);
                writeRecord(out, (Component) record.slots[1]);
                return;
            case 64:
                {
                    if (updatingMarkers) {
                        return;
                    }
                    // A presence byte comes first. An absent child is replaced by exactly one zero
                    // byte.
                    boolean hasChild = getChild1Flag(record);
                    if (hasChild) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    if (hasChild) {
                        writeRecord(out, (Component) record.slots[1]);
                    } else {
                        for (int i = 0; i < 1; i++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    if (record.phase != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    // The eight booleans from data[0] are written one byte each, as 1 or 0.
                    for (int i = 0; i < 8; i++) {
                        if (((boolean[]) record.slots[0])[i]) {
                            writeByte((byte) 1, out);
                        } else {
                            writeByte((byte) 0, out);
                        }
                    }
                    return;
                }
            case 68:
                writeBoth(out, record);
                writeByte((byte) getCounter(0, record), out);
                writeByte((byte) record.state, out);
                return;
            case 81:
                if (updatingModeRecord) {
                    return;
                }
                writeByte((byte) record.phase, out);
                writeByte((byte) record.stage, out);
                writeRecord(out, (Component) record.slots[0]);
                writeRecord(out, (Component) record.slots[3]);
                writeRecord(out, (Component) record.slots[1]);
                writeRecord(out, (Component) record.slots[2]);
                return;
            case 94:
                {
                    if (updatingGroups) {
                        return;
                    }
                    // For each of the three groups, an active count is written as a short,
                    // followed by the active children among the first data[5][group] slots.
                    int total = 0;
                    for (int group = 0; group < 3; group++) {
                        byte groupId = (byte) group;
                        int activeCount;
                        if (updatingGroups) {
                            activeCount = 0;
                        } else {
                            short size = ((short[]) record.slots[5])[groupId];
                            int active = 0;
                            for (int i = 0; i < size; i++) {
                                if (isActive2(((Component[][]) record.slots[4])[groupId][i])) {
                                    active++;
                                }
                            }
                            activeCount = active;
                        }
                        writeShort((short) activeCount, out);
                        int written = 0;
                        short size = ((short[]) record.slots[5])[group];
                        for (int i = 0; i < size; i++) {
                            Component child = ((Component[][]) record.slots[4])[group][i];
                            if (isActive2(child)) {
                                writeRecord(out, child);
                                written++;
                            }
                        }
                        total += written;
                    }
                    // The total across all groups is padded to 200 entries of six zero bytes. With
                    // 150 written, 50 × 6 = 300 zero bytes follow, and at 200 or more there is
                    // none.
                    for (; total < 200; total++) {
                        for (int j = 0; j < 6; j++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    return;
                }
            case 100:
                writeByte((byte) record.phase, out);
                return;
            case 107:
                writeByte((byte) record.state, out);
                writeByte((byte) record.stage, out);
                writeByte((byte) record.mode, out);
                if (record.phase != 0) {
                    writeByte((byte) 1, out);
                    return;
                }
                writeByte((byte) 0, out);
                return;
            case 118:
            case 173:
                writeBoth(out, record);
                writeByte((byte) getCounter(0, record), out);
                return;
            case 125:
                if (updatingPopulation) {
                    return;
                }
                writeShort((short) getCounter(7, record), out);
                writeShort((short) ((int[]) record.slots[3])[2], out);
                writeShort((short) ((int[]) record.slots[3])[3], out);
                // Each of the seven groups gets the number of prototypes whose code maps to it
                // through groupOf. This scans all getCounter(7) prototypes once per group.
                for (int group = 0; group < 7; group++) {
                    byte groupId = (byte) group;
                    int count;
                    if (updatingPopulation) {
                        count = 0;
                    } else {
                        int matches = 0;
                        for (int i = 0; i < getCounter(7, record); i++) {
                            if (groupOf(getPrototype(i, record).mode) == groupId) {
                                matches++;
                            }
                        }
                        count = matches;
                    }
                    writeShort((short) count, out);
                }
                writeByte((byte) getCounter(4, record), out);
                writeByte((byte) getCounter(3, record), out);
                return;
            case 134:
                // The nine flags are written before the state byte, giving ten bytes in all.
                for (int i = 0; i < 9; i++) {
                    if (((boolean[]) record.slots[0])[i]) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                }
                if (record.phase != 0) {
                    writeByte((byte) 1, out);
                    return;
                }
                writeByte((byte) 0, out);
                return;
            case 142:
                {
                    int present;
                    // A presence byte is followed by the entry or, when data[0] is null, by a
                    // single zero byte.
                    if ((Component) record.slots[0] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    if (hasEntry != 0) {
                        writeRecord(out, (Component) record.slots[0]);
                        return;
                    }
                    for (int i = 0; i < 1; i++) {
                        writeByte((byte) 0, out);
                    }
                    return;
                }
            case 192:
                {
                    // Counter 1 is forced to 1 and the position (counter 2) is reset to 0 before
                    // anything is written. The status flag byte is then followed by getCounter(0)
                    // bytes from data[1].
                    if (1 != getCounter(1, record)) {
                        setCounter(1, 1, record);
                    }
                    resetSlot(0, record);
                    int flag;
                    if (record.stage != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    writeByte((byte) flag, out);
                    copyBytesInto((byte[]) record.slots[1], getCounter(0, record), out);
                    // state is cleared only after the bytes have been copied.
                    record.phase = 0;
                    return;
                }
            case 193:
                // Nothing is written unless status is non-zero. Status is cleared afterwards, so a
                // second call writes nothing until it is set again.
                if (record.stage != 0) {
                    boolean flagged = hasFlagSet(getChild20(currentRoot()));
                    // state is read before the nested record is written, so the flag byte reflects
                    // the value at entry.
                    short state = record.phase;
                    if (flagged) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    // This byte is always written as 0.
                    int reserved = 0;
                    writeByte((byte) reserved, out);
                    writeInt(((Component) currentRoot().slots[19]).phase, out);
                    if (state != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    writeRecord(out, (Component) record.slots[0]);
                    record.stage = 0;
                    // The record is marked for writing (as refreshEntity marks its records) only
                    // after the whole of it, data[0] included, has been written.
                    markChanged(true, out);
                }
                return;
            case 194:
                writeShort((short) getCounter(1, record), out);
                writeByte((byte) record.stage, out);
                if (record.phase != 0) {
                    writeByte((byte) 1, out);
                } else {
                    writeByte((byte) 0, out);
                }
                writeByte((byte) getCounter(0, record), out);
                return;
            case 198:
                {
                    int present;
                    if ((Component) record.slots[0] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    // An absent entry is replaced by four zero bytes. The state byte, 20 bytes
                    // from data[3] and five triples from data[4], data[2] and data[1] follow in
                    // every case.
                    if (hasEntry != 0) {
                        writeRecord(out, (Component) record.slots[0]);
                    } else {
                        for (int i = 0; i < 4; i++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    writeByte((byte) record.phase, out);
                    for (int i = 0; i < 20; i++) {
                        writeByte((byte) ((int[]) record.slots[3])[i], out);
                    }
                    for (int i = 0; i < 5; i++) {
                        writeByte((byte) ((int[]) record.slots[4])[i], out);
                        writeByte((byte) ((int[]) record.slots[2])[i], out);
                        writeByte(((byte[]) record.slots[1])[i], out);
                    }
                    return;
                }
            case 213:
                writeByte((byte) record.state, out);
                writeByte((byte) record.stage, out);
                writeByte((byte) getCounter(0, record), out);
                return;
            case 214:
                {
                    int present;
                    if ((Component) record.slots[0] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    // An absent entry is replaced by three zero bytes. The resource byte and 39
                    // bytes from data[2] always follow.
                    if (hasEntry != 0) {
                        writeRecord(out, (Component) record.slots[0]);
                    } else {
                        for (int i = 0; i < 3; i++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    writeByte((byte) findIndex(0, record), out);
                    for (int i = 0; i < 39; i++) {
                        writeByte((byte) ((int[]) record.slots[2])[i], out);
                    }
                    return;
                }
            case 224:
            case 229:
                writeBoth(out, record);
                return;
            case 237:
                {
                    int present;
                    if ((Component) record.slots[2] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    // An absent data[2] is replaced by ten zero bytes before the remaining fixed
                    // fields.
                    if (hasEntry != 0) {
                        writeRecord(out, (Component) record.slots[2]);
                    } else {
                        for (int i = 0; i < 10; i++) {
                            writeByte((byte) 0, out);
                        }
                    }
                    for (int i = 0; i < 1; i++) {
                        writeByte(((byte[]) record.slots[1])[i], out);
                    }
                    writeByte((byte) record.stage, out);
                    writeByte((byte) record.state, out);
                    writeByte((byte) getCounter(1, record), out);
                    if (record.phase != 0) {
                        writeByte((byte) 1, out);
                    } else {
                        writeByte((byte) 0, out);
                    }
                    writeByte((byte) getCounter(0, record), out);
                    return;
                }
            default:
                // Any kind not listed above uses this layout: the shared header from writeBoth,
                // then four single bytes.
                writeBoth(out, record);
                writeByte((byte) getValueC(1, record), out);
                writeByte((byte) record.state, out);
                writeByte((byte) record.mode, out);
                writeByte((byte) getValueC(0, record), out);
                return;
        }
    }

    public static void writeHeader(Component panel) {
        updateCostRows(1, 0, panel);
    }


    /**
     * Returns true only when the event was consumed. Any matching kind-132 panel is refreshed
     * first, whether or not the state is ready.
     */
    public static boolean processEvent(Component event, int type, int subtype, Component state) {
        boolean result = false;

        // These five event types refresh every kind-132 child whose entry list in slots[5]
        // contains this exact event. The action is then forwarded to the root's sink.
        if (type == -127 || type == -126 || type == -128 || type == -125 || type == -123) {
            for (int ci = 0; ci < getCounter(0, state); ci++) {
                Component child = ((Component[]) state.slots[2])[ci];
                if (child.kind != (short) 132) continue;
                if ((Component) child.slots[5] == null) continue;
                // instanceof is false for null, so a null event is skipped here rather than
                // failing later.
                if (!(event instanceof Component)) continue;
                if (!isKind(event.kind, (short) 147)) continue;
                boolean isMatch = false;
                for (int ti = 0; ti < getBucket(1, (Component) child.slots[5]); ti++) {
                    // Membership is by identity, not equality, so an equal but distinct node does
                    // not match.
                    if (childAt(ti, (Component) child.slots[5]) == event) { isMatch = true; break; }
                }
                if (!isMatch) continue;

                Component target = nodeAt(0, event);
                // A kind-38 target is unwrapped one level, so the signals below receive the inner
                // node.
                if (target instanceof Component && isKind(target.kind, (short) 38)) target = nodeAt(0, target);

                // When this entry's stat 5 is zero, the panel in slots[6] is cleared, but only if
                // it is a root and no entry in the list still has a nonzero stat 5.
                if (getStat(5, event) == 0) {
                    if (isRoot((Component) child.slots[6])) {
                        boolean noPending = true;
                        if ((Component) child.slots[5] != null) {
                            for (int ti = 0; ti < getBucket(1, (Component) child.slots[5]); ti++) {
                                if (getStat(5, childAt(ti, (Component) child.slots[5])) != 0) {
                                    noPending = false;
                                    break;
                                }
                            }
                        }
                        if (noPending) setChild(null, (Component) child.slots[6]);
                    }
                } else if (getStat(7, event) == 0) {
                    // A nonzero stat 5 with a zero stat 7 only signals slot 1. The panel is left
                    // as is.
                    writeBits((Component) child.slots[1], target);
                } else {
                    setChild(null, (Component) child.slots[6]);
                    short[] dims = lookupPair(getShortD(event), getShort(event));
                    short realW = dims[0];
                    // The inner extent is 72 narrower than the full width. For example, a real
                    // width of 200 gives 128.
                    short effectiveW = (short)(realW - 72);

                    short h = getShort(nodeAt(0, (Component) child.slots[6]));
                    setExtent(effectiveW, h, nodeAt(1, (Component) child.slots[6]));

                    Component third = nodeAt(2, (Component) child.slots[6]);
                    Component first = nodeAt(0, (Component) child.slots[6]);
                    short[] firstDims = lookupPair(getShortD(first), getShort(first));
                    // The third child sits just right of the inner area, offset by the first
                    // child's width. With a width of 128 and a first child 20 wide, it lands at x
                    // = 148.
                    setPosition((short)(effectiveW + firstDims[0]), (short)0, third);

                    // The outer panel keeps the full width while its inner child uses the reduced
                    // one.
                    setExtent(realW, h, (Component) child.slots[6]);

                    Component panel = (Component) child.slots[6];
                    Component firstEntry = nodeAt(0, (Component) child.slots[5]);
                    setChild(firstEntry, panel);

                    // The vertical shift is half the distance of the event's short from 17. A
                    // value of 10 gives a distance of 7, and integer division lifts the panel by
                    // 3.
                    int raw = 17 - getShort(event);
                    int distance = raw < 0 ? -raw : raw;

                    Component tNode = (Component) child.slots[6];
                    setPosition(getLevel(event), (short)(getShortC(event) - distance / 2), tNode);
                    relayout((Component) child.slots[6]);
                    // The signal fires only after the panel is positioned and relaid out, so the
                    // target sees the final layout.
                    writeBits((Component) child.slots[2], target);
                }
            }
            // This runs for all five types even when no panel matched.
            applyAction(event, type, subtype, (Component) currentRoot().slots[17]);
        }

        // Type-specific handling happens only when the state's ready chain holds.
        if (isReady(state)) {
            switch (type) {

                case -127: {
                    switch (state.kind) {
                        case (short) 88: {
                            if (subtype == 1) { updateSlot(state); result = true; }
                            break;
                        }
                        case (short) 157: {
                            byte code = (byte) getStat(2, event);
                            if (code == -1 && type == -127) {
                                Component view = (Component) ((Component) state.slots[14]).slots[4];
                                attachChild(lookupNode(""), (Component) view.slots[2]);
                                updateChildren((Component) view.slots[1]);
                                Component owner = nodeAt(1, event);
                                setActive(subtype == 1, (Component) owner.slots[7]);
                                setActive(subtype == 1, (Component) owner.slots[8]);
                                Component sink = (Component) currentRoot().slots[17];
                                applyAction(childAt(getBucket(2, owner), owner), -127, subtype, sink);
                                result = true;
                            } else if (code == 0) {
                                Component item = (Component) objectAt(5, (Component) state.slots[4]);
                                Component view = (Component) ((Component) state.slots[14]).slots[4];
                                attachChild(item, view);
                            }
                            break;
                        }
                    }
                    break;
                }

                case -125: {
                    if (subtype == 0) result = matchesByte((byte) getStat(8, event), state);
                    break;
                }

                case -121:
                case -120:
                case -122: {
                    // A nonzero counter 4 on the state blocks all key handling, and the event is
                    // reported as not consumed.
                    if (getCounter(4, state) != 0) {
                        result = false;
                    } else {
                        boolean handled = false;
                        // -122 is the multi-select form. -120 skips the digit-sequence logic and
                        // the state's own handler, and goes straight to the children.
                        boolean multiSelect = (type == -122);
                        if (type != -120) {
                            Component keyState = (Component) currentRoot().slots[12];
                            if (!multiSelect) {
                                if (keyState.phase != 0) {
                                    // Each key in an active sequence resets counter 2.
                                    setCounter(2, 0, keyState);

                                    // digit keys arrive as codes 7..16
                                    if ((subtype >= 7) && (subtype <= 16)) {
                                        // Log the key and check the log against the groups
                                        int[] keyLog = (int[]) keyState.slots[2];
                                        // The log grows by one digit per key until it is cleared.
                                        // Counter 3 is both its length and the next write index.
                                        int logLength = getCounter(3, keyState);
                                        setCounter(3, logLength + 1, keyState);
                                        keyLog[logLength] = subtype;

                                        Component[] groups = (Component[]) currentRoot().slots[13];
                                        boolean anyMatch = false;

                                        // At most eight groups are checked, and empty slots are
                                        // skipped. The first group that finishes wins.
                                        for (int i = 0; i < 8; i++) {
                                            Component group = groups[(byte)i];
                                            if (group == null) continue;

                                            // Match sequence
                                            int[] keySeq = (int[]) keyState.slots[2];
                                            int kLen = getCounter(3, keyState);

                                            int[] gVal = (int[]) group.slots[1];
                                            int gLen = getCounter(0, group);
                                            int gRem = getCounter(1, group);

                                            int matchState = 1; // 0=Fail, 1=Partial, 2=Finished
                                            // Only the prefix both sides have is compared. Keys
                                            // beyond the group's fixed part are the free digits
                                            // counted by counter 1.
                                            int checkLen = (kLen < gLen) ? kLen : gLen;
                                            for (int j = 0; j < checkLen; j++) {
                                                if (keySeq[j] != gVal[j]) { matchState = 0; break; }
                                            }
                                            if (matchState != 0) {
                                                // A group finishes when the log holds its fixed part
                                                // plus exactly its free digit count. With 2 fixed
                                                // and 3 free, it finishes on the fifth key.
                                                matchState = (kLen == gLen + gRem) ? 2 : 1;
                                            }

                                            if (matchState == 2) {
                                                // A group already marked by the default case below
                                                // is removed on its next full match instead of
                                                // acting again.
                                                if (group.phase != 0) {
                                                    removeNode(group);
                                                } else {
                                                    // the last entries of the log form a decimal number
                                                    int[] digits = (int[]) keyState.slots[2];
                                                    int logLen = getCounter(3, keyState);
                                                    int digitCount = getCounter(1, group);
                                                    int num = 0;
                                                    // The last digitCount keys are read oldest first.
                                                    // Codes 7..16 map to 0..9, so keys 8, 9, 7 give 120.
                                                    for (int j = digitCount - 1; j >= 0; j--) {
                                                        int key = digits[logLen - 1 - j];
                                                        int digit = (key >= 7 && key <= 16) ? (key - 7) : -1;
                                                        num = num * 10 + digit;
                                                    }

                                                    switch (group.kind) {
                                                        case 90: {
                                                            Component root = currentRoot();
                                                            // Only 0..4 are used, to index the byte table in
                                                            // root slot 19. Larger numbers do nothing.
                                                            if (num < 5) {
                                                                Component entry = fetchNode(root);
                                                                setMode(((byte[]) ((Component) root.slots[19]).slots[0])[num],
                                                                        (Component) currentRoot().slots[19]);
                                                                entry.stage = (byte) 1;
                                                                emitEvent(-101, getSlot(root));
                                                            }
                                                            break;
                                                        }
                                                        case 216:
                                                            if (isValid(currentTop())) {
                                                                Component top = getChild3(currentTop());
                                                                setIntSlot2(getCount(group), num, top);
                                                            }
                                                            break;
                                                        default:
                                                            // Other group kinds are only marked, which makes
                                                            // their next full match remove them.
                                                            group.phase = (byte) 1;
                                                            break;
                                                    }
                                                }
                                                // After a full match the log is emptied, so the next
                                                // key starts a fresh sequence.
                                                clearCounter(keyState);
                                                anyMatch = true;
                                                break;
                                            } else if (matchState == 1) {
                                                // A partial match keeps the log so that later keys
                                                // can complete it.
                                                anyMatch = true; // Keep matching
                                            }
                                        }

                                        // When no group still matches, the log is dropped rather
                                        // than left to grow.
                                        if (!anyMatch) clearCounter(keyState);
                                    } else {
                                        // Any non-digit key while a sequence is active discards
                                        // it.
                                        clearCounter(keyState);
                                    }
                                    // While a sequence is active, every key is consumed here, even
                                    // one that matched nothing.
                                    handled = true;
                                } else if (subtype == 7) {
                                    if (getCounter(0, keyState) == 0) {
                                        setCounter(0, subtype, keyState);
                                        setCounter(1, 0, keyState);
                                        refreshTop((Component) keyState.slots[1]);
                                    }
                                }
                            } else {
                                // A multi-select event cancels any armed sequence.
                                setCounter(0, 0, keyState);
                            }
                        }
                        if (!handled) {
                            if (multiSelect) handled = tryHandle(subtype, state);
                            else if (type != -120) handled = tryHandleAlt(subtype, state);
                        }
                        if (!handled) {
                            // Children are tried in order, and the first child that handles the
                            // key stops the loop.
                            for (int ci = 0; ci < getCounter(0, state) && !handled; ci++) {
                                if (multiSelect) handled = tryHandle(subtype, ((Component[]) state.slots[2])[ci]);
                                else handled = tryHandleAlt(subtype, ((Component[]) state.slots[2])[ci]);
                            }
                        }
                        // Reported as consumed whenever counter 4 was clear, even if no handler
                        // took the key.
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    public static void setShortValue(int idx, short val, Component node) { ((short[]) node.slots[6])[idx] = val; }
    public static void setIntValue(int idx, int val, Component node) { ((int[]) node.slots[6])[idx] = val; }

    /**
     * Readiness recurses down the node chain; only kinds 98, 140 and 241 are ready
     * unconditionally, while others also depend on the global flags checked in their cases.
     * Unlisted kinds fall back to isApplicable.
     */
    public static boolean isReady(Component node) {
        switch (node.kind) {
            case (short) 3:
            case (short) 62:
                return node.slots[0] != null && isReady((Component) node.slots[0]);
            case (short) 7:
            case (short) 99:
                return node.slots[1] != null && isReady((Component) node.slots[1]);
            case (short) 10:
                return !updatingCity && isReady((Component) node.slots[1]);
            case (short) 12:
                // Unlike the cases above, slot 1 is not null-checked here, so it must be set.
                return isReady((Component) node.slots[1]);
            case (short) 20:
            case (short) 184:
                return node.slots[4] != null && isReady((Component) node.slots[4]);
            case (short) 24:
            case (short) 209:
            case (short) 68:
            case (short) 118:
            case (short) 173:
            case (short) 84:
            case (short) 189:
            case (short) 85:
                return node.slots[2] != null && isReady((Component) node.slots[2]);
            case (short) 36:
                return node.slots[3] != null && isReady((Component) node.slots[3]);
            case (short) 39:
                return node.slots[9] != null && isReady((Component) node.slots[9]);
            case (short) 40:
                return !updatingViewMap && hasLinked(node)
                    && isReady((Component) node.slots[19]);
            case (short) 48:
            case (short) 82:
            case (short) 124:
            case (short) 200:
            case (short) 211:
            case (short) 235:
            case (short) 239:
                return isFullyResolved(node);
            case (short) 51:
            case (short) 72:
            case (short) 112:
            case (short) 137:
            case (short) 159:
            case (short) 190:
                return isFullyResolved(node) && isReady((Component) node.slots[16]);
            case (short) 58:
                // Slot 5 is required, while slots 1, 3 and 2 count only when present.
                return !updatingSession && (node.slots[1] == null || isReady((Component) node.slots[1]))
                    && ((Component) node.slots[5] != null && isReady((Component) node.slots[5]))
                    && (node.slots[3] == null || isReady((Component) node.slots[3]))
                    && (node.slots[2] == null || isReady((Component) node.slots[2]));
            case (short) 64:
                return !updatingMarkers && (node.slots[1] == null || isReady((Component) node.slots[1]));
            case (short) 65:
                // Kind 65 is ready only in phase 6.
                return (byte) node.phase == 6;
            case (short) 87:
                return isApplicable(node)
                    && (Component) currentTop().slots[5] != null;
            case (short) 98:
            case (short) 140:
            case (short) 241:
                return true;
            case (short) 102:
            case (short) 116:
            case (short) 117:
            case (short) 155:
                return allChildrenReady(node);
            case (short) 106:
                // When the menu is clean, the node is ready unless the first byte of slots[2] is
                // 102. In that case it waits for slots[9].
                return !updatingTileMap && ((!updatingTileMap && 102 != ((byte[]) node.slots[2])[0])
                    || (node.slots[9] != null && isReady((Component) node.slots[9])));
            case (short) 128:
                return !updatingInfoPanel && node.slots[19] != null && isReady((Component) node.slots[19])
                    && isFullyResolved(node);
            case (short) 129:
            case (short) 130:
                return isReady((Component) node.slots[3]) && isReady((Component) node.slots[5]);
            case (short) 131:
                if (allChildrenReady(node)) {
                    Component view = (Component) getChild20(currentRoot()).slots[1];
                    return view.slots[1] != null && isReady((Component) view.slots[1]);
                }
                return false;
            case (short) 132:
                return node.slots[4] != null && isReady((Component) node.slots[4])
                    && node.slots[3] != null && isReady((Component) node.slots[3]);
            case (short) 146:
            case (short) 176:
                return node.slots[5] != null && node.slots[6] != null
                    && isReady((Component) node.slots[6])
                    && isReady((Component) node.slots[5]);
            case (short) 174:
                return isSatisfied(node);
            case (short) 177:
                return allChildrenReady(node)
                    && isReady((Component) node.slots[10]);
            case (short) 180:
                return node.slots[8] != null && isReady((Component) node.slots[8]);
            case (short) 183:
                return isFullyResolved(node)
                    && (node.slots[20] == null || isReady((Component) node.slots[20]))
                    && node.slots[17] != null && isReady((Component) node.slots[17]);
            case (short) 186:
                return node.slots[5] != null && isReady((Component) node.slots[5])
                    && node.slots[4] != null && isReady((Component) node.slots[4]);
            case (short) 207:
                return node.slots[4] != null && isReady((Component) node.slots[4])
                    && isReady((Component) node.slots[3])
                    && languageOf((Component) node.slots[3]) == languageOf((Component) currentRoot().slots[19]);
            case (short) 208:
                return node.slots[14] != null && isReady((Component) node.slots[14]);
            case (short) 222:
                return isReady((Component) node.slots[1]);
            case (short) 215:
                return hasLinked(node) && isReady((Component) node.slots[12])
                    && isReady((Component) node.slots[8]) && isReady((Component) node.slots[9])
                    && isReady((Component) node.slots[14]);
            case (short) 217:
                return hasLinked(node);
            case (short) 244: {
                // The updatingCityView flag overrides every other condition for kind 244.
                if (updatingCityView) return false;
                Component root = currentRoot();
                if (allChildrenReady(node)) {
                    Component view = (Component) getChild20(root).slots[1];
                    if (view.slots[0] != null && isReady((Component) view.slots[0])
                        && isReady((Component) node.slots[14])
                        && isOpen((Component) node.slots[12]) && isReady((Component) node.slots[12])
                        && isValid(currentTop())) {
                        return true;
                    }
                }
                return false;
            }
            default:
                return isApplicable(node);
        }
    }



    public static void updateNode(Component node) {
        switch (node.kind) {
            case 36: {
                for (int i = 0; i < 5; ++i) {
                    byte kind = (byte)i;
                    int speed = 0;
                    if (getDelta(kind, node) < 0) {
                        speed = Math.max(getDelta(kind, node), ((int[])node.slots[7])[kind]);
                    } else if (getDelta(kind, node) > 0) {
                        speed = Math.min(getDelta(kind, node), ((int[])node.slots[7])[kind]);
                    }
                    int n = kind;
                    ((int[])node.slots[8])[n] -= speed;
                    setCount(kind, speed, node);
                }
                return;
            }
            case 237: {
                if ((Component)node.slots[2] == null) return;
                updateNode((Component)node.slots[2]);
                Component component = (Component)node.slots[2];
                if (getStat(0, component) < getStat(1, component)) return;
                node.slots[2] = null;
                return;
            }
            case 125: {
                if (updatingPopulation) return;
                if (getStat(1, node) < getStat(7, node)) {
                    simulateUnits(65536, node);
                }
                if (getStat(4, node) < 0) {
                    int amount = -Math.max(getStat(4, node), getStat(3, node));
                    spend(amount, node);
                    setStat(4, amount + getStat(4, node), node);
                    return;
                }
                if (getStat(4, node) <= 0) return;
                int amount = Math.min(getStat(4, node), getStat(3, node));
                earn(amount, node);
                setStat(4, getStat(4, node) - amount, node);
                return;
            }
            case 188:
                stepAnimation(node);
                return;
            default: {
                if (isSeparator(node) || 2 == (byte)node.mode || 1 == (byte)node.mode) {
                    setCounter(0, getCounter(0, node) + 1, node);
                }
                Component cityData = getChild3(getChild16(currentRoot()));
                if (1 == (byte)node.mode) {
                    int value = getCounter(0, node);
                    if (value >= nextRandom((short)0, (short)2)) {
                        Component society = getLinked(cityData);
                        removeObjectAt(getWidth(node), getHeight(node), society);
                    }
                }
                if (!isSeparator(node)) return;
                if (45 > getCounter(0, node)) return;
                setState((byte)4, node);
                return;
            }
            case 10: {
                if (updatingCity) return;
                setStat(2, getStat(2, node) + 1, node);
                beginTurn(getLinked(node));
                updateNode((Component)node.slots[8]);
                updateNode((Component)node.slots[1]);
                updateNode((Component)node.slots[5]);
                // The countdowns of the action pick (237) and of the random events (194) run down a
                // turn at a time, and the mode record (slot 3) takes its step.
                stepCounter(true, (Component)node.slots[5]);
                stepCounter(true, (Component)node.slots[7]);
                takeStep((Component)node.slots[3]);
                buildStep(node);
                updateNode(getLinked(node));
                updateDirection(node);
                endTurn(getLinked(node));
                if (getStat(2, node) == 5) {
                    postEvent((byte)6, node);
                }
                if (getStat(2, node) == getStat(0, node)) {
                    postEvent((byte)5, node);
                }
                if (getStat(2, node) == 10) {
                    postEvent((byte)7, node);
                }
                if (getStat(2, node) >= 15) {
                    markComplete(node);
                    resetProgress(node);
                }
                Component entry = findModel((Component)node.slots[6]);
                if (!hasModel(entry)) return;
                Component model = getModel(entry);
                int n = getStat(3, node);
                // set only when all eleven tags are present
                boolean allTags = true;
                int tag = 0;
                while (tag < 11) {
                    if (!isEnabledAt(tag, model)) {
                        allTags = false;
                        break;
                    }
                    ++tag;
                }
                if (allTags) {
                    resetModel((Component)model.slots[5]);
                    model.phase = 1;
                } else if (n + 1 > getThreshold(model)) {
                    clearModel((Component)model.slots[5]);
                    model.phase = 0;
                }
                if ((byte)model.phase == 2) return;
                postEvent((byte)3, node);
                return;
            }
            case 14: {
                Component cityData = getChild3(getChild16(currentRoot()));
                Component source = getSource(cityData);
                setStat(0, getStat(0, node) + 1, node);
                if (6 != (byte)node.phase && getStat(2, node) != 0) {
                    Component root = getRoot(cityData);
                    setCount((byte)node.phase, getStat(2, node), root);
                }
                if (getStat(0, node) >= getStat(1, node)) {
                    spend(getStat(4, node), source);
                    if (6 != (byte)node.phase && getStat(3, node) != 0) {
                        Component root = getRoot(cityData);
                        setCount((byte)node.phase, -getStat(3, node), root);
                    }
                    return;
                }
                setStat(4, getStat(4, node) - getStat(5, node), node);
                spend(getStat(5, node), source);
                return;
            }
            case 60: {
                updateNode((Component)node.slots[1]);
                applyShortfall((Component)node.slots[0]);
                boolean maxed = isMaxed((Component)node.slots[1]);
                int populated = 0;
                if (maxed) {
                    int slotValue = getSlotValue((Component)node.slots[1]);
                    int room = 500 - slotValue;
                    Component link = (Component)node.slots[0];
                    int income;
                    if (updatingGroups) {
                        income = 0;
                    } else {
                        int total = 0;
                        for (int index = 0; index < ((short[])link.slots[5])[0]; index++) {
                            Component other = ((Component[][])link.slots[4])[0][index];
                            int spare;
                            if (isWorking(other)) {
                                spare = computeHeight(other) - getSlotValue(other);
                            } else {
                                spare = 0;
                            }
                            total += spare;
                        }
                        income = total;
                    }
                    int capped = income;
                    if (room < income) {
                        capped = room;
                    }
                    int maxCap = capped;
                    int outgoing = 100;
                    if (slotValue >= 20) {
                        Component sourceLink = (Component)node.slots[0];
                        int available;
                        if (updatingGroups) {
                            available = 0;
                        } else {
                            available = 0;
                            for (int index = 0; index < ((short[])sourceLink.slots[5])[2]; index++) {
                                Component other = ((Component[][])sourceLink.slots[4])[2][index];
                                int spare;
                                if (isWorking(other)) {
                                    spare = computeHeight(other) - getSlotValue(other);
                                } else {
                                    spare = 0;
                                }
                                available += spare;
                            }
                        }
                        Component edge = (Component)node.slots[1];
                        int vacant;
                        if (updatingPopulation) {
                            vacant = 0;
                        } else {
                            int count = 0;
                            for (int index = 0; index < getStat(7, edge); index++) {
                                int occupied;
                                if (unitAt(index, edge).task != null) {
                                    occupied = 1;
                                } else {
                                    occupied = 0;
                                }
                                if (occupied == 0) {
                                    count++;
                                }
                            }
                            vacant = count;
                        }
                        int ratio = (available - vacant) * 100 / slotValue;
                        int outward = 10;
                        if (ratio < 10) {
                            outward = ratio;
                        }
                        int ratingGap = 100 - getRating((byte)3, (Component)node.slots[1]);
                        Component root = getRoot(node);
                        outgoing = 20 + (0 + (categoryValue((byte)0, root) * 2 + categoryValue((byte)1, root) * 2
                                + categoryValue((byte)2, root) * 2 + categoryValue((byte)4, root) * 2 + categoryValue((byte)3, root) * 2))
                                / 500 + outward - ratingGap;
                    } else {
                        int limit;
                        if (capped < (limit = 20 - slotValue)) {
                            limit = capped;
                        }
                        maxCap = limit;
                    }
                    populated = 0;
                    for (int index = 0; index < maxCap; ++index) {
                        if (outgoing > 0 && chance(outgoing)) {
                            ++populated;
                        }
                    }
                }
                if (populated > 0) {
                    addWorkers(populated, (Component)node.slots[1]);
                    // Each newcomer takes a home with room (findNeediestObject), and the
                    // citizens are given their homes, filled back to back (assignHomes).
                    for (int index = 0; index < populated; index++) {
                        findNeediestObject((Component)node.slots[0]);
                    }
                    assignHomes((Component)node.slots[1], (Component)node.slots[0]);
                }
                settle((Component)node.slots[0]);
                return;
            }
            case 53: {
                if (node.kind != 213) {
                    updateLinked(node);
                    return;
                }
                updateEnabled(node);
                return;
            }
        }
    }

    // Each branch raises its guard flag while the handlers for the node's kind run.
    public static void dispatchUpdate(Component node) {
        switch (node.kind) {
            case 10: {
                updatingCity = true;
                resetState(0, false, node);
                refreshLayout(node);
                refreshBounds(node);
                setVisible(false, node);
                setCurrentNode(node);
                clearChildren(node);
                setHighlighted(false, node);
                refreshView(node);
                resetAnimations(node);
                setFlag((byte)1, 0, node);
                setQuota(0, node);
                resetProgress(node);
                updateGrowth(node);
                updateOutput(node);
                if (!updatingCity) {
                    postEvent((byte)0, node);
                }
                setPaused(false, node);
                setMood((byte)0, node);
                applyMode(false, node);
                setJob((byte)0, node);
                refreshOverlay(node);
                refreshZones(node);
                connect(null, null, null);
                setMetaState(null, node);
                updateNode(node);
                markComplete(node);
                updateDirection(node);
                finalizeNode(node);
                postEvent((byte)9, node);
                updatingCity = false;
                return;
            }
            case 37: {
                updatingWorld = true;
                readStateSlot(node);
                syncIndex(node);
                stopNode(node);
                setPosition(0, 0, node);
                if (!updatingWorld && isDebug(node)) {
                    playSound(node);
                    selectForEdit((Component)node.slots[10]);
                    selectForEdit((Component)node.slots[20]);
                    switchOn((Component)node.slots[22]);
                    setCurrentNode((Component)node.slots[18]);
                    selectForEdit((Component)node.slots[14]);
                    selectForEdit((Component)node.slots[12]);
                }
                finishLoad(node);
                refreshFrame(node);
                addItem(node);
                updatingWorld = false;
                return;
            }
            case 40: {
                updatingViewMap = true;
                scrollRight(null, node);
                setPosition(0, 0, node);
                refreshBounds(node);
                readStateSlot(node);
                refreshLayout(node);
                setCurrentNode(node);
                setActive(false, node);
                setCursor(null, null, node);
                layoutEntities(node);
                markChanged(0, 0, (byte)9, (byte)0, node);
                addChild(null, (byte)9, 0, 0, (byte)0, node);
                updatingViewMap = false;
                return;
            }
            case 58: {
                updatingSession = true;
                refreshBounds(node);
                readStateSlot(node);
                if (!updatingSession) {
                    refreshCache(node);
                    node.stage = 0;
                }
                refreshCache(node);
                if (node.kind != 58) {
                    attachEditor(node);
                } else {
                    detachEditor(node);
                }
                refreshLayout(node);
                setSelectable(false, node);
                rebuildIndex(node);
                refreshNodes(node);
                flushChanges();
                refreshTiles(node);
                if (!updatingSession) {
                    setStat(0, 0, node);
                }
                resetCamera(node);
                updateName(node);
                updateUi(node);
                clearBuffers();
                setPosition(0, 0, node);
                clearCache();
                refreshGraph(node);
                setIndex(0, node);
                updatingSession = false;
                return;
            }
            case 64: {
                updatingMarkers = true;
                refreshLayout(node);
                refreshBounds(node);
                setVisible(false, node);
                setCurrentNode(node);
                setLevel(0, node);
                clearModel(node);
                resetModel(node);
                updateMarkers(node);
                refreshNodes(node);
                setMarker(null, node);
                setMetaState(null, node);
                refreshNoteTarget(node);
                parseModelInfo(node);
                flushAll();
                applyWarpOffset(node);
                updateNotes(node);
                clearRecent(node);
                updatingMarkers = false;
                return;
            }
            case 81: {
                updatingModeRecord = true;
                setCurrentNode(node);
                stopDrawing(false, node);
                refreshSection(node);
                loadNewSection(false, node);
                setPhase((byte)5, node);
                setLastNode(null);
                setMetaState(null, node);
                postEvent((byte)18, node);
                snapshot(node);
                updateFromClient(node);
                advanceCount(node);
                updateBounds(node);
                updateEmblem(node);
                releaseAll(node);
                updatingModeRecord = false;
                return;
            }
            case 94: {
                updatingGroups = true;
                attachStyle(null, node);
                attachLayer(null, node);
                createNoteTarget(node);
                setDayCycle(node);
                refreshLayers(node);
                setDrawing(false, node);
                setRotation(0, node);
                applyShortfall(node);
                settle(node);
                beginTurn(node);
                refreshAnchor(node);
                setRange((byte)0, 0, (byte)13, node);
                setSecondaryRange((byte)0, 0, (byte)13, node);
                setFoodEnabled(false, node);
                linkNodes(null, null, null);
                setMetaState(null, node);
                spawnEffect(null, (byte)4, false, getData(0, node), 0, 0, node);
                placeData(getData(0, node), 0, 0, node);
                startAt((short) getData(0, node), 0, 0, node);
                startIfIdle(node);
                applyLayer((byte)4, node);
                if (!updatingGroups) {
                    setShortSlot(0, (short)51, node);
                }
                setAnchor(getData(0, node), node);
                removeItem(node);
                removeModelInfo(node);
                initNode(node);
                setHealth(1, node);
                setPhaseOffset(0, node);
                setTimer((byte)0, 0, node);
                updatingGroups = false;
                return;
            }
            case 106: {
                updatingTileMap = true;
                refreshLayout(node);
                refreshBounds(node);
                setLabel(null, node);
                setCurrentNode(node);
                setMovable(false, node);
                configure((short)51, 0, 0, false, node);
                setTarget(null, node);
                putKey(null, node);
                setSource(null, node);
                reapplyLast(node);
                refreshDisplay(node);
                node.phase = 0;
                moveTo(0, 0, false, node);
                setFont(null, node);
                setGroup(null, node);
                paste(0, 0, 0, node);
                configureSlot((byte)5, 0, 0, false, node);
                loadBytes((byte[])null, node);
                attachEntity(null, false, node);
                updatingTileMap = false;
                return;
            }
            case 125: {
                updatingPopulation = true;
                earn(1, node);
                addWorkers(1, node);
                beginTurn(node);
                endTurn(node);
                markComplete(node);
                updateNode(node);
                simulateUnits(0, node);
                isMaxed(node);
                saveState(node);
                refreshFlags(node);
                assignSlot(null, 0, node);
                setIncome(0, node);
                setItemCount((byte)0, 0, node);
                setPace((byte)0, node);
                clearSlot((byte)0, node);
                setPair((byte)3, (byte)3, node);
                cancelNodes(node);
                swapModels(null, null);
                setMetaState(null, node);
                setNeed(0, node);
                spend(0, node);
                wake(node);
                setKnown(true, node);
                setJoy(0, node);
                bumpVersion(node);
                alignModels(null, null);
                swapEntries(null, null);
                applyValues((Component)null, (int[])null);
                setValue(null, 0);
                setWeight((Component)null, 0);
                setBonus((byte)1, 0, node);
                setCapacity((byte)1, 0, node);
                setMaintenance(0, node);
                toggle(false, node);
                updatingPopulation = false;
                return;
            }
            case 128: {
                updatingInfoPanel = true;
                refreshLayout(node);
                refreshBounds(node);
                setLabel(null, node);
                setCurrentNode(node);
                applyType((short)51, node);
                setOverlay(null, node);
                attachAt(null, 0, node);
                assignType((short)51, node);
                if (!updatingInfoPanel) {
                    joinTo(null, (Component)node.slots[21]);
                }
                registerType((short)51, node);
                setIcon(null, node);
                setKey(0, node);
                activate(node);
                setGoal(0, node);
                setJoint(0, 0, node);
                setSpeed(0, node);
                setDirection((byte)1, node);
                setTimerResource(0, (byte)6, 0, node);
                setOwner(null, node);
                checkRide(node);
                releaseChunk(node);
                updatingInfoPanel = false;
                return;
            }
            case 244: {
                updatingCityView = true;
                readStateSlot(node);
                refreshLayout(node);
                setCurrentNode(node);
                refreshBounds(node);
                refreshFrame(node);
                setPosition(0, 0, node);
                setLayer((byte)18, node);
                setZoom(0, node);
                setFrame(0, node);
                setYOffset(0, node);
                setInteractive(false, node);
                setSelected(false, node);
                updateAttack(node);
                updateShield(node);
                refreshStats(node);
                updateHealth(node);
                reorder(node);
                setMuted(false, node);
                setLooping(false, node);
                setTexture(null, node);
                setResource(null, node);
                refreshAppearance(node);
                updateInfo(node);
                refreshResources(node);
                setEntry((byte)0, null, node);
                refreshQueue(node);
                updateProgress(node);
                updateLevelText(node);
                setAttribute((byte)1, 0, node);
                setPriority(0, node);
                updateBadge(node);
                finishBuild(node);
                updatingCityView = false;
                return;
            }
            default: {
                updatingOther = true;
                setEnabled(false, node);
                bindSprite((Slot)null, node);
                unbindSprite((Slot)null, node);
                queueSound((byte)1, false, false, node);
                tick(node);
                if (node.kind != 13) {
                    updateDefault(node);
                } else {
                    popChildren(node);
                }
                selectForEdit(node);
                updatingOther = false;
                return;
            }
        }
    }

    public static void readFields(Component reader, Component target) {
        switch (target.kind) {
            case 21:
            case 59:
            case 105:
            case 126:
            case 145:
            case 149:
            case 234: {
                readItem(reader, target);
                return;
            }
            case 22: {
                readBase(reader, target);
                target.slots[4] = null;
                Component group = (Component)readObject((byte)20, false, false, reader);
                target.slots[4] = group;
                Slot sprite = (Slot)readObject((byte)14, false, false, reader);
                target.slots[3] = sprite;
                setShortSlot(2, (short)readNextByte(reader), target);
                readShort(reader);
                setShortSlot(1, (short)(readBoolean(reader) ? 1 : 0), target);
                refreshAfterLoad(target);
                if (getData(1, target) == 0) {
                    setOpen(true, target);
                }
                return;
            }
            case 75: {
                readCommon(reader, target);
                short[] values = (short[])readObject((byte)18, false, false, reader);
                target.slots[3] = values;
                return;
            }
            case 78: {
                short length = readShort(reader);
                target.slots[0] = null;
                byte[] bytes = readByteArray(length, reader);
                target.slots[0] = bytes;
                return;
            }
            case 111: {
                setStat(1, readInt(reader), target);
                int count = getStat(1, target);
                byte[] raw = new byte[count * 4];
                readFully(raw, 0, count * 4, (Component)reader.slots[2]);
                int[] values = new int[count];
                int index = 0;
                int end = count << 2;
                int pos = 0;
                // four bytes per value, big-endian
                while (pos < end) {
                    int value = (raw[pos++] << 24 | (raw[pos++] & 255) << 16 | (raw[pos++] & 255) << 8 | raw[pos++] & 255);
                    values[index++] = value;
                }
                target.slots[1] = values;
                return;
            }
            case 113: {
                readCommon(reader, target);
                return;
            }
            case 121: {
                setStat(2, readInt(reader), target);
                target.stage = (short)(readBoolean(reader) ? 1 : 0);
                setStat(1, readInt(reader), target);
                Vector list = (Vector)target.slots[1];
                int newListSize = readInt(reader);
                list.removeAllElements();
                list.ensureCapacity(newListSize);
                int index = 0;
                while (index < newListSize) {
                    list.addElement((Component)readObject((byte)-1, true, false, reader));
                    ++index;
                }
                target.phase = 0;
                return;
            }
            case 129:
            case 130:
            case 175:
            case 180:
            case 210: {
                readBase(reader, target);
                return;
            }
            case 139: {
                readNamed(reader, target);
                int size = readInt(reader);
                setShortSlot(8, (short)(readBoolean(reader) ? 1 : 0), target);
                setShortSlot(7, (short)(readBoolean(reader) ? 1 : 0), target);
                if (size >= 0) {
                    setUnits(size, target);
                }
                return;
            }
            case 147: {
                readDefault(reader, target);
                Component child = (Component)readObject((byte)-58, true, false, reader);
                target.slots[5] = child;
                setShortSlot(5, (short)(readBoolean(reader) ? 1 : 0), target);
                setShortSlot(7, (short)(readBoolean(reader) ? 1 : 0), target);
                setShortSlot(6, (short)(readBoolean(reader) ? 1 : 0), target);
                setShortSlot(9, (short)readNextByte(reader), target);
                setShortSlot(8, (short)readNextByte(reader), target);
                return;
            }
            case 166: {
                byte[] bytes = readByteArray(readInt(reader), reader);
                target.slots[0] = bytes;
                return;
            }
            case 195: {
                readNamed(reader, target);
                return;
            }
            case 202: {
                readBase(reader, target);
                setShortSlot(1, (short)(readBoolean(reader) ? 1 : 0), target);
                short[] color = (short[])target.slots[3];
                color[0] = (short)(readNextByte(reader) & 0xff);
                color[1] = (short)(readNextByte(reader) & 0xff);
                color[2] = (short)(readNextByte(reader) & 0xff);
                return;
            }
            case 220: {
                target.slots[3] = null;
                readItem(reader, target);
                Slot handler = (Slot)readObject((byte)-57, true, false, reader);
                target.slots[5] = handler;
                int size = readInt(reader);
                ((int[])target.slots[4])[0] = size;
                applyEntry(getEntry(0, target), target);
                return;
            }
            default: {
                readDefault(reader, target);
                return;
            }
        }
    }

/**
 * Holds the screen's shared state in static fields. Every method reads and writes these globals
 * directly.
 */

   /**
    * Runs a menu command on a node. Only kind 244 gets the full command set. Other kinds handle
    * only commands 11, 12 and 13, and kind 117 ignores every command.
    */
   public static void execute(byte command, Component node) {
      short kind = node.kind;
      if (kind != 244) {
         if (kind != 117) {
            switch (command) {
               case 11:
               case 13:
                  if ((Component) node.slots[8] != null) {
                     removeChild((Component) node.slots[8], (Component) node.slots[11]);
                     clearRecursive((Component) node.slots[8]);
                     node.slots[8] = null;
                     bringToFrontExclusive(20, node);
                     return;
                  }
                  break;
               case 12:
                  {
                     setPosition(0, 0, node);
                     sendCommand(-104, node);
                     break;
                  }
               default:
                  break;
            }
            return;
         }
         return;
      }
      // While updatingCityView is set, kind 244 nodes ignore all commands, so none of the dialogs below open.
      if (updatingCityView) {
         return;
      }
      Component owner = (Component) node.slots[15];
      Component map = mapOf(owner);
      Component selection = cursorOf(owner);
      // Cases that change what is shown set this flag, and a single repaint runs at the end
      // instead of one per case.
      int needsRepaint = 0;
      switch (command) {
         case 0:
            hideMenu(node);
            needsRepaint = 1;
            break;
         case 1:
            {
               Component dialog = new Component(node, hasSelection(selection), 179);
               node.slots[9] = dialog;
               appendChild2((Component) node.slots[9], node);
               needsRepaint = 1;
               break;
            }
         case 2:
            hideMenu(node);
            openEditor((byte) 0, null, node);
            needsRepaint = 1;
            break;
         case 3:
            hideMenu(node);
            openEditor((byte) 1, targetOf(selection), node);
            needsRepaint = 1;
            break;
         case 4:
            // The slot 16 child is detached and cleared before the slot is nulled, so the cleared
            // component is no longer reachable from this node.
            removeChild((Component) node.slots[16], node);
            clearRecursive((Component) node.slots[16]);
            node.slots[16] = null;
            if (!isReady2(cityDataOf(owner))) {
               if (!isFlagged((byte) 0, panelOf(currentRoot()))) {
                  needsRepaint = 1;
               }
               // Re-enters with command 5 to recompute the stage when nothing is pending but the
               // details are not idle.
               if (countPending(cityDataOf(owner)) == 0 && !isIdle(detailsOf(cityDataOf(owner)))) {
                  execute((byte) 5, node);
               }
               Component economy = economyOf(getChild16(currentRoot()));
               if (isActive(economy) && hasBonus(budgetOf(economy))) {
                  int points;
                  // A major budget awards 5 points and any other bonus budget awards 10.
                  if (isMajor(budgetOf(economy))) {
                     points = 5;
                  } else {
                     points = 10;
                  }
                  addPoints(points, scoreOf(currentRoot()));
               }
            }
            if (isComplete(cityDataOf((Component) node.slots[15]))) {
               setModified(true, node);
            }
            break;
         case 5:
            {
               Component status = statusOf(cityDataOf((Component) node.slots[15]));
               // The stage is recomputed before the cache refresh and the invalidations, so they
               // see the new value.
               status.stage = resolveStep(status);
               refreshCache(node);
               Component details = detailsOf(cityDataOf((Component) node.slots[15]));
               invalidate(primaryOf(details));
               invalidate(secondaryOf(details));
               clearFirst2(tertiaryOf(details));
               break;
            }
         case 6:
            // Runs the same recomputation as command 5 before closing the slot 19 child, but only
            // when the city data is not ready.
            if (!isReady2(cityDataOf(owner))) {
               execute((byte) 5, node);
            }
            removeChild((Component) node.slots[19], node);
            clearRecursive((Component) node.slots[19]);
            node.slots[19] = null;
            needsRepaint = 1;
            break;
         case 7:
            clearCache((Component) panelOf(currentRoot()).slots[0]);
            clearOverlay(node);
            updateChildren((Component) node.slots[12]);
            needsRepaint = 1;
            break;
         case 8:
            {
               openPage((byte) (6 + modeOf(0, settingsOf(currentRoot()))), node);
               break;
            }
         case 9:
            {
               int page;
               if (hasSelection(selectionOf(mapOf((Component) node.slots[15])))) {
                  page = 2;
               } else {
                  page = 1;
               }
               openPage((byte) page, node);
               break;
            }
         case 10:
            repaint(node);
            break;
         case 11:
            // Closing the panels and then running command 1 opens a new dialog in slot 9.
            closePanels(node);
            execute((byte) 1, node);
            break;
         case 12:
            // With a selection, this moves the selected item to the target tile if its placement
            // allows it. Without a selection, it cancels placement and clears the modified flag.
            // If there is a selection but the placement cannot be used, nothing changes.
            if (hasSelection(selection)) {
               Component item = selectedItemOf(cityDataOf(owner));
               Component placement = placementOf(item);
               if (canPlace(placement)) {
                  Component target = targetOf(selection);
                  int x = getX(target);
                  int y = getY(target);
                  removeFromMap(item);
                  startAt(typeOf(placementOf(item)), x, y, item);
                  consume(placement);
                  // After the move, the selection points at the tile at the new coordinates, and
                  // its stored x and y are copied from that tile.
                  Component tile = tileAt(x, y, map);
                  selection.slots[2] = tile;
                  setValue(0, getX((Component) selection.slots[2]), selection);
                  setValue(1, getY((Component) selection.slots[2]), selection);
               }
               break;
            }
            cancelPlacement(map);
            setModified(false, node);
            break;
         case 13:
            closePanels(node);
            needsRepaint = 1;
            break;
         case 14:
         case 15:
         case 16:
            {
               hideMenu(node);
               int style;
               if (updatingCityView) {
                  style = 2;
               } else {
                  switch (command) {
                     case 14:
                        style = 2;
                        break;
                     case 15:
                        style = 0;
                        break;
                     case 16:
                        style = 1;
                        break;
                     default:
                        style = 3;
                        break;
                  }
               }
               Component dialog = new Component(node, (byte) style, 52);
               node.slots[18] = dialog;
               appendChild2((Component) node.slots[18], node);
               needsRepaint = 1;
               break;
            }
         default:
            break;
      }
      if (needsRepaint != 0) {
         repaint(node);
      }
   }

   // The city view's keys (tryHandle 244, on release). The arrows (mapRotationIndex) step the map
   // cursor (mapCursor) over the building window, or, while a building is chosen (slot 10, the
   // kind 231 that tryBuild keeps), its placement node (slot 3, kind 188: counters 0/1 its
   // tile, slot 1 the map, slot 2 the choice) by the placement rule (tryMovePlacement); while the city menu
   // (the page that execute 8 opens in slot 16) is open, up and down pick its entry. Fire (5)
   // chooses the menu's entry, places the chosen building, opens the info of the building under
   // the cursor (execute 3: the editor on the cursor's target) or else the menu; '#' (18) takes
   // that building up to move it, '*' (17) removes it; the right soft key (6) puts a moved building
   // down, or closes the menu, the info or the choice.
   public static boolean playKey(int key, Component view) {
      Component cursor = mapCursor(view);
      Component menu = (Component) view.slots[16];
      Component chosen = (Component) view.slots[10];
      Component city = cityDataOf((Component) view.slots[15]);
      Component at = buildingAt(getCounter(0, cursor), getCounter(1, cursor), city);
      byte dir = mapRotationIndex(key);
      if (menu != null && (dir == 0 || dir == 2)) {
         int count = 0;
         while (count < 50 && catalogRow(count, view) != null) count++;
         if (count > 0) setCounter(0, (getCounter(0, menu) + (dir == 0 ? count - 1 : 1)) % count, menu);
      } else if (dir != 5 && menu == null) {
         Component placement = chosen != null ? (Component) chosen.slots[3] : null;
         if (placement != null && tryMovePlacement(dir, placement)) {
            setPosition(getCounter(0, placement), getCounter(1, placement), cursor);
         } else if (placement == null) {
            int x = getCounter(0, cursor) + (dir == 1 ? 1 : dir == 3 ? -1 : 0);
            int y = getCounter(1, cursor) + (dir == 2 ? 1 : dir == 0 ? -1 : 0);
            if (inRange(x, y)) setPosition(x, y, cursor);
         }
      } else if (key == 5 && menu != null) {
         if (catalogRow(getCounter(0, menu), view) == null) return true;
         startPlacing((byte) getCounter(0, menu), null, cursor, view);
         execute((byte) 0, view);
      } else if (key == 5 && chosen != null) {
         return placeChosen(chosen, cursor, view);
      } else if (key == 5 && at != null && view.slots[19] == null) {
         openBuildingInfo(at, view);
      } else if (key == 5) {
         closeInfo(view);
         execute((byte) 8, view);
      } else if (key == 18 && at != null && chosen == null && menu == null) {
         startPlacing((byte) at.state, at, cursor, view);
      } else if (key == 17 && at != null && chosen == null && menu == null) {
         removeBuilding(at, (Component) cursor.slots[1], city);
      } else if (key == 6 && chosen != null && chosen.slots[1] != null) {
         // A building taken up to move is put down where the arrows left it.
         return placeChosen(chosen, cursor, view);
      } else if (key == 6 && (menu != null || chosen != null || view.slots[19] != null)) {
         view.slots[10] = null;
         closeInfo(view);
         execute((byte) 0, view);
      } else {
         return false;
      }
      return true;
   }

   // The info panel (slot 19) is closed as execute 6 closes it; its recomputation of a city not yet
   // ready (execute 5) reads a details node (slots 1-4 and 15) that the city (its slot 4 is the
   // kind-16 progress) does not hold.
   public static void closeInfo(Component view) {
      closeSlot(19, view);
   }

   // The map cursor (slot 11): a kind-188 node on the kind-40 map (its tiles in slots 7/8, the 50 x
   // 45 window of inRange), made with the view's first key at the middle of the window; the map
   // takes the tiles of the city's buildings (a view made again, or a continued city, finds them there).
   public static Component mapCursor(Component view) {
      if (view.slots[11] == null) {
         Component map = new Component(new Component(0, (Component) null, false), 40);
         Component cursor = new Component(map, 188);
         setPosition(47, 35, cursor);
         view.slots[11] = cursor;
         Component groups = (Component) getLinked(cityDataOf((Component) view.slots[15])).slots[0];
         for (int g = 0; g < 3; g++) {
            for (int i = 0; i < ((short[]) groups.slots[5])[g]; i++) {
               Component building = ((Component[][]) groups.slots[4])[g][i];
               if (inRange(getTileX(building), getTileY(building))) {
                  setTile(getTileX(building) - 23, getTileY(building) - 13, (byte) (building.state + 1), (byte) 0, map);
               }
            }
         }
      }
      return (Component) view.slots[11];
   }

   // Row `type` of the session's building catalog (kind 207, slot 1 of the session), or null.
   public static Component catalogRow(int type, Component view) {
      Component catalog = tableOf((Component) view.slots[15]);
      return ((Component[]) catalog.slots[1])[type];
   }

   // The choice (view slot 10) is a kind 231 of the building's type (mode, and state as the
   // placement rule's extent reads it) whose placement node starts on the map cursor's tile, on the
   // map; a building taken up to move (the choice's slot 1) keeps its tile out of the rule while it
   // is placed again.
   public static void startPlacing(byte type, Component moved, Component cursor, Component view) {
      Component choice = new Component(view, type, false);
      choice.state = type;
      choice.slots[1] = moved;
      view.slots[10] = choice;
      Component placement = (Component) choice.slots[3];
      placement.slots[1] = cursor.slots[1];
      placement.slots[2] = choice;
      setPosition(getCounter(0, cursor), getCounter(1, cursor), placement);
      if (moved != null) {
         setTile(getTileX(moved) - 23, getTileY(moved) - 13, (byte) 0, (byte) 0, (Component) cursor.slots[1]);
      }
   }

   // Fire while a building is chosen: where the tile is free (isFree) it goes there (its tile in
   // phase and stage). A new one is paid (its catalog cost, column 5) and made as the society's
   // building, kind 170 (state and mode its catalog row, slot 4 the catalog; ints 0 and 1 of slot 2
   // its construction, at 0, and its occupants), in its group (column 0) of the city's kind-94
   // list; a forbidden tile or a cost above the money does nothing.
   public static boolean placeChosen(Component chosen, Component cursor, Component view) {
      Component placement = (Component) chosen.slots[3];
      Component map = (Component) cursor.slots[1];
      Component city = cityDataOf((Component) view.slots[15]);
      int x = getCounter(0, cursor);
      int y = getCounter(1, cursor);
      Component building = (Component) chosen.slots[1];
      Component catalog = tableOf((Component) view.slots[15]);
      int cost = building == null ? lookupValue(chosen.state, catalog) : 0;
      if (!isFree(x, y, placement) || cost > getCounter(1, city)) {
         return true;
      }
      setTile(x - 23, y - 13, (byte) (chosen.state + 1), (byte) 0, map);
      if (building == null) {
         spend(cost, city);
         building = new Component((Component) null, chosen.state, 0, 0, 170);
         building.mode = chosen.state;
         building.slots[4] = catalog;
         Component groups = (Component) ((Component) city.slots[2]).slots[0];
         int group = styleOf(chosen.state, catalog);
         short count = ((short[]) groups.slots[5])[group];
         ((Component[][]) groups.slots[4])[group][count] = building;
         ((short[]) groups.slots[5])[group] = (short) (count + 1);
      }
      building.phase = (short) x;
      building.stage = (short) y;
      view.slots[10] = null;
      return true;
   }

   // The building of the city's kind-94 groups whose tile is (x, y), or null.
   public static Component buildingAt(int x, int y, Component city) {
      Component groups = (Component) ((Component) city.slots[2]).slots[0];
      for (int g = 0; g < 3; g++) {
         for (int i = 0; i < ((short[]) groups.slots[5])[g]; i++) {
            Component building = ((Component[][]) groups.slots[4])[g][i];
            if (getTileX(building) == x && getTileY(building) == y) {
               return building;
            }
         }
      }
      return null;
   }

   // Takes the building off the map (its tile) and out of its group (the last one takes its place).
   // Its residents leave the city (removeUnit); those who worked there or headed there no longer do.
   public static void removeBuilding(Component building, Component map, Component city) {
      setTile(getTileX(building) - 23, getTileY(building) - 13, (byte) 0, (byte) 0, map);
      Component people = (Component) ((Component) city.slots[2]).slots[1];
      for (int i = getCounter(7, people) - 1; i >= 0; i--) {
         Cell unit = unitAt(i, people);
         if (unit.profile == building) {
            removeUnit(i, people);
            continue;
         }
         if (unit.task == building) unit.task = null;
         if (unit.target == building) unit.target = null;
      }
      Component groups = (Component) ((Component) city.slots[2]).slots[0];
      for (int g = 0; g < 3; g++) {
         Component[] group = ((Component[][]) groups.slots[4])[g];
         short count = ((short[]) groups.slots[5])[g];
         for (int i = 0; i < count; i++) {
            if (group[i] == building) {
               group[i] = group[count - 1];
               group[count - 1] = null;
               ((short[]) groups.slots[5])[g] = (short) (count - 1);
               return;
            }
         }
      }
   }

   // Each of the city's turns (one a 4000-ms cycle of its time step) brings each building under
   // construction (int 0 of slot 2 below 3) a step on; at 3 it works (isWorking), and the society
   // counts its places.
   public static void buildStep(Component city) {
      Component groups = (Component) getLinked(city).slots[0];
      for (int g = 0; g < 3; g++) {
         for (int i = 0; i < ((short[]) groups.slots[5])[g]; i++) {
            Component building = ((Component[][]) groups.slots[4])[g][i];
            if (readCounter(0, building) < 3) setIntSlot2(0, readCounter(0, building) + 1, building);
         }
      }
   }

   /**
    * Pushes changed city statistics to the panel. slots[3] caches the last shown value of
    * statistics 0 to 9. A view is updated only when its cached value differs, followed by one
    * updateChildren per group.
    */
   public static void refreshStatusPanel(Component panel) {
      int changed = 0;
      for (int index = 0; index <= 4; index++) {
         int value = computeStat((byte) index, cityDataOf(getChild16(currentRoot())));
         if (value != ((int[]) panel.slots[3])[index]) {
            Component view = (Component) panel.slots[1];
            copyBytesTo(format(((Component[]) view.slots[9])[0], value), ((Component[]) view.slots[10])[(byte) index]);
            ((int[]) panel.slots[3])[index] = value;
            changed = 1;
         }
      }
      if (changed != 0) {
         updateChildren(panel);
      }
      int statsChanged = 0;
      Component data = cityDataOf(getChild16(currentRoot()));
      int population = computeStat((byte) 5, data);
      int differs;
      if (population != ((int[]) panel.slots[3])[5]) {
         differs = 1;
      } else {
         differs = 0;
      }
      int populationChanged = differs;
      if (differs != 0) {
         setPopulation(population, (Component) panel.slots[1]);
         ((int[]) panel.slots[3])[5] = population;
      }
      int total = computeStat((byte) 6, data);
      if (populationChanged != 0 || total != ((int[]) panel.slots[3])[6]) {
         Component view = (Component) panel.slots[1];
         int average;
         // The average is total divided by population, with 0 when population is 0 to avoid
         // dividing by zero. For example, a total of 900 and a population of 300 show 3.
         if (population == 0) {
            average = 0;
         } else {
            average = total / population;
         }
         int labelIndex = indexFor(3, view);
         copyBytesTo(format(((Component[]) view.slots[9])[1], average), ((Component[]) view.slots[10])[labelIndex]);
         ((int[]) panel.slots[3])[6] = total;
         statsChanged = 1;
      }
      // Statistics 7 to 9 drive meters 2 to 4. Any population change forces all three meters to
      // refresh. While population is 0, they are reset to 0 on every call.
      for (int index = 7; index <= 9; index++) {
         int value = computeStat((byte) index, data);
         if (populationChanged != 0 || value != ((int[]) panel.slots[3])[index] || population == 0) {
            if (population > 0) {
               updateMeter((byte) (index - 5), value, (Component) panel.slots[1]);
            } else {
               updateMeter((byte) (index - 5), 0, (Component) panel.slots[1]);
            }
            ((int[]) panel.slots[3])[index] = value;
            statsChanged = 1;
         }
      }
      if (statsChanged != 0) {
         updateChildren(panel);
      }
      int mood = getValue(1, statusOf(cityDataOf(getChild16(currentRoot()))));
      // Mood is clamped to -100..100. Value 0 of the panel holds the last shown clamped mood, so
      // an unchanged mood causes no update.
      int clamped = mood;
      if (mood < -100) {
         clamped = -100;
      } else if (mood > 100) {
         clamped = 100;
      }
      if (clamped != getValue(0, panel)) {
         setHappiness(clamped, (Component) panel.slots[1]);
         setValue(0, clamped, panel);
         updateChildren(panel);
      }
      // A nonzero panel state means the status sequence is done. The rest of the method runs only
      // while it is 0.
      if (panel.state != 0) {
         return;
      }
      Component cityData = cityDataOf(getChild16(currentRoot()));
      Component primary = primaryOf(detailsOf(cityData));
      Component status = statusOf(cityData);
      Component statusView = (Component) panel.slots[1];
      if (!isFinished(statusView)) {
         Component events;
         if (updatingCity) {
            return;
         } else {
            events = (Component) cityData.slots[5];
         }
         Component current = events;
         if ((Component) events.slots[2] != null) {
            byte icon = (byte) ((Component) current.slots[2]).state;
            // Icon 6 marks the sequence as finished instead of being shown.
            if (icon == 6) {
               panel.state = 1;
            } else {
               showIcon(icon, statusView);
            }
         } else if ((byte) primary.state != 6) {
            showIcon((byte) primary.state, statusView);
         } else if (statusOf(cityData).state != 0) {
            int imageIndex;
            if (isPositive(status)) {
               imageIndex = 0;
            } else {
               imageIndex = 1;
            }
            assignImage(((Component[]) statusView.slots[13])[imageIndex], (Component) statusView.slots[17]);
            // When the status image is assigned, the tab index in field 6 is capped at 2.
            if (2 < (byte) getShort(6, statusView)) {
               setShortSlot(6, (short) 2, statusView);
            }
         }
      }
      // Once the status view reports finished, the tab in field 6 is selected and stored as
      // setting 0, and the panel is hidden. Setting state to 1 keeps later calls from repeating
      // this.
      if (isFinished(statusView)) {
         panel.state = 1;
         show((Component) statusView.slots[18]);
         selectTab((int) (byte) getShort(6, statusView), statusView);
         Component settings = settingsOf(currentRoot());
         storeSetting(0, (byte) getShort(6, statusView), settings);
         revealItem((Component) statusView.slots[18]);
         setVisible(false, panel);
      }
   }

   // Length of a zero-terminated byte string.
   public static int cStringLength(byte[] bytes) {
      // The array must contain a 0 byte. Without one, the loop runs past the end and throws
      // ArrayIndexOutOfBoundsException. A leading 0 gives a length of 0.
      int length;
      for (length = 0; bytes[length] != 0; length++) {}
      return length;
   }

   /**
    * Advances a slice of the population's units per call. Value 7 is the unit count and value 1 is
    * the number already handled. Value 8 is a random start offset, chosen once while the state is
    * still 0.
    */
   private static void simulateUnits(int fraction, Component population) {
      if (updatingPopulation) {
         return;
      }
      int count = getValue(7, population);
      if (population.state == 0) {
         population.state = 1;
         prepare(population);
         if (count > 0) {
            setValue(8, nextRandom((short) 0, (short) (count - 1)), population);
         }
      }
      // Share of the units handled in this call, scaled by a 16.16 fraction.
      int share = -(-(fraction * getValue(7, population)) >> 16 << 16) >> 16;
      int remaining;
      // The share is capped by the number of units not yet handled, so the handled total never
      // exceeds the count.
      if (share < (remaining = getValue(7, population) - getValue(1, population))) {
         remaining = share;
      }
      int batch = remaining;
      for (int step = 0; step < batch; step++) {
         // Indices wrap modulo the count read at the top and are shifted by the random offset, so
         // handling does not start at unit 0.
         int index = (getValue(1, population) + step + getValue(8, population)) % count;
         Cell unit = unitAt(index, population);
         resetUnit(false, unit);
         updateUnit(false, unit);
         int noTarget;
         if (unit.target == null) {
            noTarget = 1;
         } else {
            noTarget = 0;
         }
         if (noTarget == 0) {
            setHeading(headingTo(unit.target), unit);
         }
         // A unit with a task is either released by chance or counts another round. A unit without
         // a task may be given one by chance; otherwise it counts another waiting round.
         if (unit.task != null) {
            stopTask(unit);
            int chance = chanceFor((byte) 1, ratesOf(unit.profile));
            if (!hasFlag(27, unit.stats) && nextRandom((short) 0, (short) 99) < chance && !hasFlag(27, unit.stats)) {
               releaseUnit(unit);
            } else {
               setStat(0, (byte) (statOf(0, unit.stats) + 1), unit.stats);
               byte rounds = statOf(0, unit.stats);
               byte age = ageOf(unit);
               int advance;
               // The rounds needed to advance grow with age. Up to age 5 a unit needs 4 rounds, up
               // to 30 it needs 7, and up to 50 it needs 10. Older units never advance.
               if (5 >= age) {
                  if (4 <= rounds) {
                     advance = 1;
                  } else {
                     advance = 0;
                  }
               } else if (30 >= age) {
                  if (7 <= rounds) {
                     advance = 1;
                  } else {
                     advance = 0;
                  }
               } else if (50 >= age) {
                  if (10 <= rounds) {
                     advance = 1;
                  } else {
                     advance = 0;
                  }
               } else {
                  advance = 0;
               }
               if (advance != 0) {
                  advance(unit);
               }
               if (!hasFlag(27, unit.stats)) {
                  moveUnit(unit);
               }
            }
         } else {
            int chance = chanceFor((byte) 2, ratesOf(unit.profile));
            if (!hasFlag(27, unit.stats) && nextRandom((short) 0, (short) 99) < chance) {
               // A workplace with room (the groups of the city's society).
               unit.task = pickFromSecondGroup((Component) getLinked(cityOf(currentRoot())).slots[0]);
            }
            if (unit.task != null) {
               setStat(2, (byte) 0, unit.stats);
               stopTask(unit);
               releaseUnit(unit);
            } else {
               setStat(2, (byte) (statOf(2, unit.stats) + 1), unit.stats);
               seekTask(unit);
               int lost;
               if (unit.target == null) {
                  lost = 1;
               } else {
                  lost = 0;
               }
               if (lost == 0) {
                  byte waited = statOf(2, unit.stats);
                  int limit;
                  // The waiting limit depends on the target's tier: 12, 8 or 5 rounds. Any other
                  // tier gives -1, so a non-negative wait count expires the unit at once.
                  switch (categoryOf(unit.target)) {
                     case 0:
                        limit = 12;
                        break;
                     case 1:
                        limit = 8;
                        break;
                     case 2:
                        limit = 5;
                        break;
                     default:
                        limit = -1;
                        break;
                  }
                  if (waited >= limit) {
                     expireUnit(unit);
                  }
               }
               if (!hasFlag(27, unit.stats)) {
                  moveUnit(unit);
               }
            }
         }
         if (unit.task != null && !hasFlag(24, unit.stats) && !hasFlag(27, unit.stats)) {
            settleUnit(unit);
         }
         // The heading, the counter and flags 25 and 27 are reset after each unit. As a result,
         // flag 27 only blocks movement within the step that set it.
         setHeading(-1, unit);
         unit.counter = 0;
         setFlag(25, false, unit.stats);
         setFlag(27, false, unit.stats);
         // Flag 26 marks the unit for removal at the end of its step.
         if (hasFlag(26, unit.stats)) {
            removeUnit(index, population);
         }
      }
      // Value 1 advances by the batch size only here. Every index in the batch is therefore an
      // offset from the same starting point.
      setValue(1, getValue(1, population) + batch, population);
   }

   /**
    * Returns the node for this id and variant from the bucket, creating and caching it on first
    * use. Children are resolved recursively on every call, and onLoaded runs even when the node
    * was cached.
    */
   public static Component loadNode(int id, byte variant, Component library) {
      // At most 9 child ids are read.
      int[] childIds = new int[9];
      int childCount = childrenOf(id, childIds, 9, library);
      Component bucket = pickNodeByCode(id, variant, library);
      int slot = normalizeCode(id);
      Component node;
      if ((node = ((Component[]) bucket.slots[1])[slot]) == null) {
         Component source = (Component) library.slots[2];
         int variantOffset = 0;
         // Only ids 105 to 219 depend on the variant. Their frames sit in blocks of 81 per variant
         // offset.
         if (id >= 105 && id <= 219) {
            variantOffset = variantOf(variant, (Component) currentRoot().slots[19]);
         }
         int frame;
         switch (id) {
            case 0:
               frame = 0;
               break;
            case 1:
               frame = 39;
               break;
            case 2:
               frame = 41;
               break;
            case 3:
               frame = 40;
               break;
            case 4:
               frame = 42;
               break;
            case 5:
               frame = 92;
               break;
            case 6:
               frame = 91;
               break;
            case 7:
               frame = 88;
               break;
            case 8:
               frame = 89;
               break;
            case 9:
               frame = 90;
               break;
            case 10:
               frame = 47;
               break;
            case 11:
               frame = 48;
               break;
            case 12:
               frame = 53;
               break;
            case 13:
               frame = 43;
               break;
            case 14:
               frame = 44;
               break;
            case 15:
               frame = 45;
               break;
            case 16:
               frame = 46;
               break;
            case 17:
               frame = 49;
               break;
            case 18:
               frame = 50;
               break;
            case 19:
               frame = 51;
               break;
            case 20:
               frame = 52;
               break;
            case 21:
               frame = 84;
               break;
            case 22:
               frame = 85;
               break;
            case 23:
               frame = 86;
               break;
            case 24:
               frame = 87;
               break;
            case 101:
               frame = 140;
               break;
            case 102:
               frame = 29;
               break;
            case 103:
               frame = 30;
               break;
            case 104:
               frame = 31;
               break;
            case 105:
               switch (variant) {
                  case 2:
                     frame = 0;
                     break;
                  default:
                     frame = 1;
                     break;
               }
               break;
            case 106:
               frame = 34;
               break;
            case 107:
               frame = 28;
               break;
            case 108:
               frame = 35;
               break;
            case 109:
               frame = 2;
               break;
            case 110:
               frame = 23;
               break;
            case 111:
               frame = 24;
               break;
            case 112:
               frame = 37;
               break;
            case 113:
               frame = 25;
               break;
            case 114:
               frame = 33;
               break;
            case 115:
               frame = 27;
               break;
            case 116:
               frame = 26;
               break;
            case 117:
               frame = 32;
               break;
            case 118:
               frame = 4;
               break;
            case 119:
               frame = 14;
               break;
            case 120:
               frame = 38;
               break;
            case 121:
               frame = 22;
               break;
            case 122:
               frame = 8;
               break;
            case 123:
               frame = 9;
               break;
            case 124:
               frame = 6;
               break;
            case 125:
               frame = 15;
               break;
            case 126:
               frame = 5;
               break;
            case 127:
               frame = 7;
               break;
            case 128:
               frame = 10;
               break;
            case 129:
               frame = 11;
               break;
            case 130:
               frame = 13;
               break;
            case 131:
               frame = 16;
               break;
            case 132:
               frame = 18;
               break;
            case 133:
               frame = 19;
               break;
            case 134:
               frame = 3;
               break;
            case 135:
               frame = 12;
               break;
            case 136:
               frame = 17;
               break;
            case 137:
               frame = 20;
               break;
            case 138:
               frame = 21;
               break;
            case 139:
               frame = 36;
               break;
            case 140:
               frame = 222 + 81 * variantOffset;
               break;
            case 141:
               frame = 223 + 81 * variantOffset;
               break;
            case 142:
               frame = 224 + 81 * variantOffset;
               break;
            case 202:
               frame = 226 + 81 * variantOffset;
               break;
            case 219:
               frame = 225 + 81 * variantOffset;
               break;
            default:
               if (id >= 25 && id <= 33) {
                  frame = 75 + id - 25;
                  break;
               }
               if (id >= 143 && id <= 162) {
                  // For example, id 150 with variant offset 1 gives 227 + 81 + 1 + 7 = 316.
                  frame = 227 + 81 * variantOffset + 1 + id - 143;
                  break;
               }
               if (id >= 34 && id <= 53) {
                  frame = 55 + id - 34;
                  break;
               }
               if (id >= 163 && id <= 201) {
                  frame = 248 + 81 * variantOffset + id - 163;
                  break;
               }
               if (id >= 54 && id <= 92) {
                  frame = 93 + id - 54;
                  break;
               }
               if (id >= 93 && id <= 100) {
                  frame = 132 + id - 93;
                  break;
               }
               if (id >= 203 && id <= 210) {
                  frame = 295 + 81 * variantOffset + id - 203;
                  break;
               }
               if (id >= 211 && id <= 218) {
                  frame = 287 + 81 * variantOffset + id - 211;
                  break;
               }
               // Ids outside every listed case and range fall back to frame 0.
               frame = 0;
               break;
         }
         Component created = new Component(65);
         created.slots[1] = source;
         created.stage = (short) frame;
         node = created;
         putAt(created, slot, bucket);
         setValue(5, childCount, created);
         Component[] children = new Component[getValue(5, created)];
         created.slots[3] = children;
      }
      for (int child = 0; child < childCount; child++) {
         Component childNode = loadNode(childIds[child], variant, library);
         ((Component[]) node.slots[3])[child] = childNode;
      }
      // Loading starts only for nodes that are neither loaded nor queued. In both paths, state is
      // set to 1 before the node is queued or loaded.
      if (!isLoaded(node) && !isQueued(node)) {
         int deferred;
         // A library with state 0 defers loading. The node is then added to the queue in root's
         // slot 4 instead of being loaded now.
         if (library.state == 0) {
            deferred = 1;
         } else {
            deferred = 0;
         }
         Component target = node;
         int defer = deferred;
         // When forceGc is set, a garbage collection is requested before the node is queued or
         // loaded. Runtime.gc only requests a collection and does not guarantee one.
         if (active) {
            Runtime.getRuntime().gc();
         }
         if (defer != 0) {
            // Deferred nodes are queued for loading later.
            Vector queue = (Vector) currentNode.slots[4];
            target.state = 1;
            queue.addElement(target);
         } else {
            target.state = 1;
            load(target);
         }
      }
      onLoaded(id, variant, library);
      return node;
   }


  /**
   * At most one branch runs per call, and each branch ends with planBuild. Nothing happens while
   * updatingCityView is set.
   */
  public static void planTile(Component node) {
    if (updatingCityView) return;

    Component session = (Component)node.slots[15];

    if (isEmptyAndIdle(node)) {
      Component child19 = new Component(node, (byte)0, 150);
      node.slots[19] = child19;
      child19 = (Component)node.slots[19];
      pushTo(child19, node);
      node.mode = 1;
      setDelay2000((byte)2, node);
      planBuild(node);
      return;
    }

    if ((((short[])node.slots[8])[0] == 0) &&
        hasLinked(getChild2Active(session)) &&
        isPhaseNot2(getChild3Active(getChild2Active(session)))) {

      int variant;
      if (isPhaseOne(getChild3Active(getChild2Active(session)))) {
        variant = 1;
      } else {
        variant = 2;
      }
      Component child19 = new Component(node, (byte)variant, 150);
      node.slots[19] = child19;
      child19 = (Component)node.slots[19];
      pushTo(child19, node);
      // Setting short 0 to 1 makes the test above fail on later calls, so this branch runs only
      // once until that value is cleared again.
      setShortSlot(0, (short)1, node);

      planBuild(node);
      return;
    }

    if ((((Component)node.slots[19] == null)) && isReady2(getChild3(session))) {

      Component tileMap;
      Component modeRecord = getChild3Active(getChild3(getChild16(currentRoot())));
      int stage = (byte)modeRecord.stage;

      {
        {
          // Every stage test yields 0 while updatingModeRecord is set. Then every branch fails and slot 16 is set to
          // null.
          if ((((updatingModeRecord)) ? 0 : (((stage == 1) || (stage == 10)) ? 1 : 0)) != 0) {
            tileMap = new Component(node, 32);
          } else if ((((updatingModeRecord)) ? 0 : (stage == 6) ? 1 : 0) != 0) {
            tileMap = new Component(node, 45);
          } else if ((((updatingModeRecord)) ? 0 : (((stage == 2) || (stage == 11) || (stage == 7)) ? 1 : 0)) != 0) {
            tileMap = new Component(node, 232);
          } else if ((((Component)getChild1Safe(modeRecord).slots[0])) != null && (((updatingModeRecord)) ? 0 : (stage == 4) ? 1 : 0) != 0) {
            tileMap = new Component(node, 5);
          } else if ((((Component)getChild1Safe(modeRecord).slots[0])) != null && (((updatingModeRecord)) ? 0 : (stage == 3) ? 1 : 0) != 0) {
            tileMap = new Component(node, false, 206);
          } else if ((((Component)getChild3Safe(modeRecord).slots[0])) != null && (((updatingModeRecord)) ? 0 : (stage == 3) ? 1 : 0) != 0) {
            tileMap = new Component(node, true, 206);
          } else if ((((Component)getChild2Safe(modeRecord).slots[0])) != null && (((updatingModeRecord)) ? 0 : (((stage == 0) || (stage == 5) || (stage == 9)) ? 1 : 0)) != 0) {
            tileMap = new Component(node, 61);
          } else {
            tileMap = null;
          }
        }
      }
      node.slots[16] = tileMap;

      Component child16 = (Component)node.slots[16];
      pushTo(child16, node);

      planBuild(node);
      return;
    }
  }

  // A running animation (kind 188) takes a frame: its time (state, ms) moves on by Renderer.FRAME
  // at its clock's rate (slot 1, kind 121: counter 1, 65536 for 1; none: 1), and its track (slot 3,
  // kind 75: the keyframes in slot 3 as shiftBits writes them, entry 4 the opcode, entry 5 their
  // length) sets its values at that time on the target (slot 2, applyOpcode). It runs for counter
  // 1 ms, or for its track's length when that is 0; at the end it stops, unless its clock runs on
  // (isEnabled 121: looping), when its time starts again. While it runs it stays on the root's list.
  public static void stepAnimation(Component animation) {
    if (animation.phase == 0) {
      return;
    }
    Component clock = (Component) animation.slots[1];
    Component target = (Component) animation.slots[2];
    Component track = (Component) animation.slots[3];
    short[] keys = track != null && track.kind == 75 ? (short[]) track.slots[3] : null;
    int length = getCounter(1, animation) > 0 ? getCounter(1, animation) : keys != null ? keys[5] : 0;
    int time = animation.state + (clock != null ? Renderer.FRAME * getCounter(1, clock) >> 16 : Renderer.FRAME);
    boolean end = time >= length;
    if (end && length > 0 && clock != null && isEnabled(clock)) {
      time %= length;
      end = false;
    }
    animation.state = (short) Math.min(time, length);
    if (keys != null && target != null) {
      sampleTrack(keys, animation.state, (int[]) track.slots[2]);
      applyOpcode(keys[4], true, track, target);
    }
    if (end) {
      stopAnimation(animation);
    } else {
      refreshTop(animation);
    }
  }

  // The values of a keyframe track (the shiftBits layout) at a time: between the keyframes around
  // it, in a straight line; before the first and after the last, that keyframe's values.
  public static void sampleTrack(short[] keys, int time, int[] values) {
    int k = 0;
    while (k < keys[0] - 1 && keys[7 + k + 1] <= time) {
      k++;
    }
    int next = Math.min(k + 1, keys[0] - 1);
    int from = keys[7 + k];
    int span = keys[7 + next] - from;
    for (int j = 0; j < keys[1]; j++) {
      int a = keyValue(keys, k, j);
      int b = keyValue(keys, next, j);
      values[j] = span > 0 && time > from ? a + (b - a) * Math.min(time - from, span) / span : a;
    }
  }

  // Value j of keyframe n, as shiftBits stored it (a short, or a byte of a pair), shifted back.
  public static int keyValue(short[] keys, int n, int j) {
    int v = n * keys[1] + j;
    int values = 7 + keys[0];
    int stored = keys[2] == 2 ? keys[values + v] : (byte) (keys[values + (v >> 1)] >> ((~v & 1) << 3));
    return stored << -keys[3];
  }

  public static void applyOpcode(int opcode, boolean forward, Component track, Component target) {
    switch (target.kind) {
      case 21:
      case 22:
      case 59:
      case 105:
      case 126:
      case 129:
      case 130:
      case 145:
      case 149:
      case 175:
      case 180:
      case 210:
      case 234:
        applyLayout(opcode, forward, track, target);
        break;

      // These kinds ignore every opcode.
      case 69:
      case 75:
      case 113:
      case 121:
      case 165:
      case 212:
        break;

      // For opcode 8, the backward pass copies the target colour into the offset entries 4 to 6.
      // The forward pass writes base plus offset when phase is nonzero, otherwise the base alone.
      case 202: {
        if (opcode == 8) {
          if (!forward) {
            short[] color = ((short[])target.slots[3]);
            int[] rgb = ((int[])track.slots[2]);
            rgb[4] = color[0];
            rgb[5] = color[1];
            rgb[6] = color[2];
          } else {
            int[] rgb = ((int[])track.slots[2]);
            short[] color = new short[3];
            if ((byte)track.phase != 0) {
              // The byte cast and the mask keep each channel in 0 to 255 by wrapping. For example,
              // 200 + 100 = 300 becomes 44.
              color[0] = (short)((byte)(rgb[0] + rgb[4]) & 0xff);
              color[1] = (short)((byte)(rgb[1] + rgb[5]) & 0xff);
              color[2] = (short)((byte)(rgb[2] + rgb[6]) & 0xff);
            } else {
              color[0] = (short)((byte)rgb[0] & 0xff);
              color[1] = (short)((byte)rgb[1] & 0xff);
              color[2] = (short)((byte)rgb[2] & 0xff);
            }
            int same = 0;
            short[] cur = ((short[])target.slots[3]);
            if (cur[0] == color[0] && cur[1] == color[1] && cur[2] == color[2]) {
              same = 1;
            }
            // Writing and marking the root changed happen only when the colour really differs, so
            // an unchanged colour raises no change.
            if (same == 0) {
              cur = ((short[])target.slots[3]);
              cur[0] = color[0];
              cur[1] = color[1];
              cur[2] = color[2];
              markChanged(true, currentRoot());
            }
          }
        } else {
          applyLayout(opcode, forward, track, target);
        }
        break;
      }

      case 220: {
        if (opcode == 7) {
          if (!forward) {
            int[] values = new int[1];
            values[0] = readInt(0, target);
            int i = 0;
            // Same pattern as the colour case, but with one int value and no wrapping.
            while (i < 1) {
              ((int[])track.slots[2])[4 + i] = values[i];
              i++;
            }
          } else {
            int[] values = ((int[])target.slots[6]);
            int i = 0;
            while (i < 1) {
              values[i] = ((int[])track.slots[2])[i];
              if ((byte)track.phase != 0) {
                values[i] = (values[i] + ((int[])track.slots[2])[4 + i]);
              }
              i++;
            }
            selectFrame(values[0], target);
          }
        } else {
          applyLayout(opcode, forward, track, target);
        }
        break;
      }

      default: {
        if (forward) {
          switch (opcode) {
            case 13: {
              {
                short[] r0 = boundsRect(track);
                short minX0 = r0[0];
                short minY0 = r0[1];
                short maxX0 = r0[2];
                short maxY0 = r0[3];

                {
                  // The target's state and mode are read before initWithCoords, so the move uses
                  // the values held before it. For example, minX0 10 and state 4 give dx 6. The
                  // short cast wraps on overflow.
                  short oldX = target.state;
                  short oldY = target.mode;
                  initWithCoords(minX0, minY0, maxX0, maxY0, target);

                  {
                    short dx = (short)(minX0 - oldX);
                    short dy = (short)(minY0 - oldY);
                    moveNode(dx, dy, target);
                  }
                }
              }
              return;
            }
            default: break;
          }
        } else {
          switch (opcode) {
            case 13: {
              setRectOffsets(target.state, target.mode, readSlot(0, target), target.stage, track);
              return;
            }
            default: break;
          }
        }
        applyLayout(opcode, forward, track, target);
        break;
      }
    }
  }

  /**
   * Reads one snapshot record in a fixed field order: every read advances the same reader, so
   * reordering, adding or dropping any read shifts every later field. While updatingCity is set it returns
   * null before reading anything, so the reader is left where it was.
   */
  private static Component buildSnapshot(Component reader, Component parent, Component owner) {
    Component result = null;
    Component snapshot = null;
    if (updatingCity) {
      return null;
    }

    {
      snapshot = new Component(parent, false, 10);
      setCounter(1, readIntFromShorts(reader), snapshot);
      setCounter(2, readNextByte(reader), snapshot);
      setCounter(3, readIntFromShorts(reader), snapshot);
      snapshot.phase = (short)((readNextByte(reader) == 1) ? 1 : 0);
      setCounter(0, readNextByte(reader), snapshot);
      snapshot.mode = readNextByte(reader);

      {
        int i;
        Component comp = new Component(36);
        i = 0;
        while (i < 5) {
          ((int[])comp.slots[5])[i] = readShort(reader);
          ((int[])comp.slots[8])[i] = readNextByte(reader);
          ((int[])comp.slots[7])[i] = readNextByte(reader);
          i++;
        }
        release(comp);

        snapshot.slots[1] = comp;
      }

      {
        Component status = new Component(194);
        setCounter(1, readShort(reader), status);
        status.stage = readNextByte(reader);
        status.phase = (short)((readNextByte(reader) == 1) ? 1 : 0);
        setCounter(0, readNextByte(reader), status);

        snapshot.slots[7] = status;
      }

      {
        int i;
        Component set = new Component(53);
        byte count = readNextByte(reader);
        i = 0;
        // All 40 entry positions are always consumed, three bytes each, so the record length does
        // not depend on count. With count 3, entries 0 to 2 are built and the other 37 positions
        // are read and dropped.
        while (i < 40) {
          if (i < count) {
            ((Component[])set.slots[1])[i] = new Component(snapshot, readNextByte(reader), readNextByte(reader), readNextByte(reader), true, true);
            setCounter(1, getCounter(1, set) + 1, set);
          } else {
            // skip the unused entry
            {
              int j = 0;
              while (j < 3) {
                readNextByte(reader);
                j++;
              }
            }
          }
          i++;
        }
        // Both counters end up equal to count, whatever the loop added to counter 1.
        setCounter(0, count, set);
        setCounter(1, count, set);

        snapshot.slots[8] = set;
      }

      {
        Component actionPick = new Component(237);

        // A leading 1 means a block follows. Otherwise 10 bytes are read and dropped so that the
        // fields after the block stay aligned.
        if ((readNextByte(reader)) == 1) {
          {
            Component event = new Component(readNextByte(reader), 14);
            setCounter(4, readShort(reader), event);
            setCounter(5, readShort(reader), event);
            event.phase = readNextByte(reader);
            setCounter(2, readNextByte(reader), event);
            setCounter(3, readNextByte(reader), event);
            setCounter(1, readNextByte(reader), event);
            setCounter(0, readNextByte(reader), event);

            actionPick.slots[2] = event;
          }
        } else {
          {
            int i = 0;
            while (i < 10) {
              readNextByte(reader);
              i++;
            }
          }
        }
        {
          int i;
          byte[] bytes = new byte[1];
          i = 0;
          while (i < 1) {
            bytes[i] = readNextByte(reader);
            i++;
          }
          i = 0;
          while (i < 1) {
            ((byte[])actionPick.slots[1])[i] = bytes[i];
            i++;
          }
        }
        actionPick.stage = readNextByte(reader);
        actionPick.state = readNextByte(reader);
        setCounter(1, readNextByte(reader), actionPick);
        actionPick.phase = (short)((readNextByte(reader) == 1) ? 1 : 0);
        setCounter(0, readNextByte(reader), actionPick);

        snapshot.slots[5] = actionPick;
      }

      {
        Component society = new Component(parent, false, 60);

        // buildTree must run before attachTree: attachTree continues from the reader position
        // buildTree leaves and is passed its result.
        Component buildings = buildTree(reader, snapshot, owner);

        society.slots[0] = buildings;
        Component population = attachTree(reader, (Component)society.slots[0]);

        society.slots[1] = population;

        snapshot.slots[2] = society;
      }

      Component modeRecord = readNode(reader);
      snapshot.slots[3] = modeRecord;

    }
    result = snapshot;

    return result;
  }

  public static void dispatchAction(Component node) {
    Component root = null;
    if (updatingModeRecord) return;

    root = currentRoot();

    {
      Component actionPick = null;
      Component editor = getMenu(root);
      Component session = getChild16(root);
      Component cityData = getChild3(session);

      {
        if (updatingCity) {
          actionPick = null;
        } else {
          actionPick = (Component)cityData.slots[5];
        }
      }

      // Every case either returns or breaks, so there is no fall-through between cases.
      switch ((byte)node.stage) {
        case 0: {
          {
            Object ref = (((Component)((Component)node.slots[2]).slots[0]));
            if (ref == null) {
              finishAction(node);
              return;
            }
          }
          break;
        }
        case 1: {
          {
            // Phase 7 means this step has already been taken; it leaves the child's phase as it
            // is.
            if ((byte)node.phase == 7) {
            } else {
              if (hasLinked(getChild2Active(session))) {
                ((Component)node.slots[0]).phase = (short)(((byte)node.phase == 0) ? 1 : 0);
              }

            }
            updateWeight(((Component)node.slots[0]));
            return;
          }
        }
        case 3: {
          {
            {
              if ((byte)node.phase == 7) {
              } else {
                if ((byte)node.phase == 6) {
                } else {
                  if (hasAnyPlayable(node) == false) {
                    setAction((byte)19, node);
                    return;
                  } else if ((((Component)((Component)node.slots[1]).slots[0])) != null) {
                    setAction((byte)4, node);
                    return;
                  } else if ((((Component)((Component)node.slots[3]).slots[0])) != null) {
                    {
                      // Phase 7 is set before the action, so this branch is not taken again on a
                      // later pass.
                      node.phase = 7;

                      setAction((byte)1, node);
                      return;
                    }
                  }
                }
              }
            }
          }
          break;
        }
        case 4: break;
        case 5: break;
        case 6: break;
        case 7: break;
        case 8: {
          {
            setStatus(true, editor);
            finishAction(node);
            return;
          }
        }
        case 9: break;
        case 10: {
          updateWeight(((Component)node.slots[0]));
          return;
        }
        case 11: break;
        case 12: {
          {
            setStatus(false, editor);
            finishAction(node);
            return;
          }
        }
        case 13: {
          {
            {
              if (((pickMode(actionPick)) == 0) && hasFlag(cityData)) {
                setChildBlock((byte)3, ((Component)node.slots[2]));
                setAction((byte)0, node);
                return;
              } else {
                if (updatingCity) {
                } else {
                  setAction((byte)0, cityData);
                }
                finishAction(node);
                return;
              }
            }
          }
        }
        case 14: {
          {
            {
              if (pickMode(actionPick) == 1) {
                setChildBlock((byte)4, ((Component)node.slots[2]));
              }
              if (updatingCity) {
              } else {
                setAction((byte)0, cityData);
              }
              finishAction(node);
              return;
            }
          }
        }
        case 15: {
          {
            Component ch1 = getChild1Safe(node);
            int phase = (byte)ch1.phase;
            // Phase 6 finishes the action. Any other phase indexes the child's int array, which
            // gets 4 at that position.
            if (phase != 6) {
              {
                ((int[])ch1.slots[2])[(byte)ch1.phase] = 4;
              }

              {
                setChildBlock((byte)5, ((Component)node.slots[2]));
                refreshView();
                setAction((byte)0, node);
                return;
              }
            } else {
              {
                finishAction(node);
                return;
              }
            }
          }
        }
        case 16: {
          {
            if (canAdd(node)) {
              applyDefaultEffect(node);

              setAction((byte)0, node);
              return;
            } else {
              finishAction(node);
              return;
            }
          }
        }
        default:
      }
    }
  }

  // The city's turn on its mode record: an idle record (step 0) tries the random event (step 16),
  // which canAdd allows by the trend once the history's countdown is over; a record in another
  // step (setMode2) runs it.
  public static void takeStep(Component record) {
    if (updatingModeRecord) return;
    if (record.stage == 0) setAction((byte) 16, record);
    dispatchAction(record);
  }

  /**
   * Returns 0 when a pick pass ran, 1 when a pending pick was applied, and 2 when neither
   * happened. A call with phase 0 that picks sets phase to 1, so the next call takes the applying
   * branch.
   */
  private static byte pickMode(Component node) {
    if (updatingCity) return 2;
    Component event = null;
    Component root = currentRoot();
    Component session = getChild16(root);
    Component inputChild = getChild2Active(session);
    boolean editing = hasLinked(inputChild);

    byte result = 2;
    if (node.phase == 0) {
      {
        short boosted = ((Component[])root.slots[13])[4].phase;
        boolean canRun = false;
        if ((boosted != 0) || (checkFlag(20))) {
          canRun = true;
        }
        boolean passed = canRun;
        if (editing) {
          // While editing, picking also needs the item count to be more than 5 below capacity. For
          // example, with capacity 20 the count must be under 15.
          if ((canRun) && (countItems(getChild3(getChild16(root))) < getLevel2(getChild3Active(inputChild)) - 5)) {
            passed = true;
          } else {
            passed = false;
          }
        }

        if (passed) {
          int percent;
          // A boosted node passes 100 to checkFlag, any other node passes 50.
          if (boosted != 0) {
            percent = 100;
          } else {
            percent = 50;
          }
          int rangeStart = 0;
          int rangeEnd = 1;
          int i;
          int pickedIndex;

          // A boosted node gets counter 0 set to -1, which always satisfies the counter-0 test
          // below.
          if (boosted != 0) {
            i = -1;
          } else {
            i = getCounter(0, node);
          }
          setCounter(0, i, node);

          {
            boolean shouldAdd = false;
            if (editing) {
              int remaining = rangeEnd - getCounter(1, node);
              if (remaining < rangeEnd) {
                shouldAdd = true;
              } else {
                shouldAdd = false;
              }
            } else {
              shouldAdd = true;
            }
            // Picking needs at least one entry in counter 1. The index is drawn from 0 to counter
            // 1 minus 1.
            if (shouldAdd && getCounter(1, node) > 0 && getCounter(0, node) <= 0 && checkFlag(percent)) {
              node.phase = 1;
              pickedIndex = nextRandom((short)rangeStart, (short)(getCounter(1, node) - 1));
              byte picked = ((byte[])node.slots[1])[pickedIndex];
              int j = pickedIndex;
              int jLimit = 0;
              while (j < jLimit) {
                ((byte[])node.slots[1])[j] = ((byte[])node.slots[1])[j + 1];
                j++;
              }
              ((byte[])node.slots[1])[0] = 2;
              setCounter(1, getCounter(1, node) - 1, node);

              node.state = picked;
            } else {
              node.state = (byte)nextRandom((short)0, (short)0);
            }
          }
          result = 0;
        }
      }

    } else {
      {
        node.phase = 0;
        // State 2 means nothing is pending. Otherwise a component is built from the picked state,
        // stage takes that state, and state returns to 2.
        if ((byte)node.state == 2) {
        } else {
          {
            event = new Component((byte)node.state, 14);
            node.slots[2] = event;
          }

          writeOp(((Component)node.slots[2]));
          node.stage = (byte)node.state;
          node.state = 2;
        }
        setHandle(true, getChild3(getChild16(currentRoot())));
        setCounter(0, 7, node);
        result = 1;
      }
    }
    return result;
  }

  public static short readShort(int index, Component node) {
    return ((short[])node.slots[9])[index];
  }

  public static void loadState(Component reader, Component target) {
    switch (target.kind) {
      case 68: {
        copyFields(reader, target);
        target.state = readNextByte(reader);
        break;
      }
      // When updatingMarkers is set, nothing is read for this kind.
      case 64: {
        {
          if (updatingMarkers) {
          } else {
            {
              int i;

              i = readNextByte(reader);
              // A 1 byte is followed by one type byte used to build the child. Otherwise that one
              // byte is read and dropped, so both paths consume the same length.
              if ((i == 1)) {
                {
                  Component child = new Component(target, (int)readNextByte(reader), 20);

                  target.slots[1] = child;
                }
              } else {
                {
                  {
                    i = 0;
                    while (i < 1) {
                      readNextByte(reader);
                      i++;
                    }
                  }
                }
              }

              i = readNextByte(reader);
              boolean phaseOn = false;
              if ((((i == 1)) ? 1 : 0) != 0) {
                phaseOn = true;
              }
              target.phase = (short)((phaseOn) ? 1 : 0);

              // Eight flag bytes follow; only the value 1 counts as true.
              i = 0;
              while (i < 8) {
                boolean value = false;
                if ((((((readNextByte(reader)) == 1))) ? 1 : 0) != 0) {
                  value = true;
                }
                ((boolean[])target.slots[0])[i] = value;
                i++;
              }
            }

          }
          break;
        }
      }
      case 192: {
        {
          // Counter 1 is cleared before the copy.
          if (getCounter(1, target) == 0) {
          } else {
            setCounter(1, 0, target);
          }
          resetSlot(0, target);

          {
            int i;

            i = readNextByte(reader);
            boolean flag = false;
            if ((((i == 1)) ? 1 : 0) != 0) {
              flag = true;
            }
            setFlagSlot(flag, target);

            i = getCounter(0, target);
            // Copies counter-0 bytes from the reader's buffer, starting at its read position in
            // counter 1, and then advances that position by the same amount.
            System.arraycopy(((byte[])reader.slots[1]), getCounter(1, reader), ((byte[])target.slots[1]), 0, i);

            setCounter(1, getCounter(1, reader) + i, reader);
          }

          target.phase = 0;
          break;
        }
      }
      case 134: {
        {
          int i;
          i = 0;
          while (i < 9) {
            boolean value = false;
            if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
              value = true;
            }
            ((boolean[])target.slots[0])[i] = value;
            i++;
          }

          boolean phaseOn = false;
          if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
            phaseOn = true;
          }
          target.phase = (short)((phaseOn) ? 1 : 0);
          break;
        }
      }
      case 193: {
        {
          {
            // A reader with stage 0 makes this kind read nothing.
            if (reader.stage == 0) {
            } else {
              {
                boolean flagged = false;
                if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
                  flagged = true;
                }
                // This byte is read only to keep the stream aligned.
                readNextByte(reader);
                int mode = readIntFromShorts(reader);
                boolean phaseOn = false;
                if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
                  phaseOn = true;
                }

                // The nested state is read between the header bytes and the point where they are
                // applied, so the header must come first in the stream.
                loadState(reader, ((Component)target.slots[0]));

                setFlag(flagged, getChild20(currentRoot()));
                setMode((byte)mode, ((Component)currentRoot().slots[19]));

                target.stage = 1;
                target.phase = (short)((phaseOn) ? 1 : 0);
              }

              target.stage = 0;
            }

          }
          break;
        }
      }
      case 118:
      case 173: {
        copyFields(reader, target);
        break;
      }
      default: {
        {
          // Phase is read before stage.
          target.phase = (short)readNextByte(reader);
          target.stage = (short)readNextByte(reader);
        }
        break;
      }
    }

  }

  public static int readInt(int slotIndex, Component node) {
    return ((int[])node.slots[4])[slotIndex];
  }

  /**
   * Unknown elements return null. For -17 and -16 the model built is returned through the check at
   * the end.
   */
  public static Component createPrototype(int element, Component context) {
    Component label = null;
    Component node = null;
    Component result = null;
    switch (element) {
      case -17: {
        label = new Component(127);
        node = label;
        setSprite((byte)15, 113, -100, -98, 57, node);
        break;
      }
      case -16: {
        label = new Component(127);
        node = label;
        setSprite((byte)14, 113, -99, -96, 56, node);
        break;
      }
      case -14: {
        node = new Component(108);
        result = node;
        setCounter(1, 109, result);
        result.stage = 7;
        break;
      }
      case -13: {
        node = new Component(88);
        result = node;
        setCounter(1, 108, result);
        result.stage = 8;
        break;
      }
      case -12: {
        node = new Component(false, 157);
        result = node;
        setCounter(1, 110, result);
        result.stage = 9;
        break;
      }
      case -11: {
        node = new Component(104);
        result = node;
        setCounter(1, 111, result);
        result.stage = 10;
        break;
      }
      case -10: {
        node = new Component(244);
        result = node;
        setCounter(1, 114, result);
        result.stage = 28;
        break;
      }
      case -9: {
        node = new Component(205);
        result = node;
        setCounter(1, 107, result);
        result.stage = 6;
        break;
      }
      case -8: {
        node = new Component(131);
        result = node;
        setCounter(1, 106, result);
        result.stage = 3;
        break;
      }
      case 2: {
        node = new Component(3000, 116);
        result = node;
        setCounter(1, 119, result);
        result.stage = 2;
        break;
      }
      case -3: {
        node = currentRoot();

        {
          Component entry = fetchNode(node);

          // For -3, a zero phase with a language result of 2 falls through to the -4 case, with
          // isDev 0. On the other path phase becomes 1 and the method returns null, because result
          // is never set there.
          int fallThrough = 1;
          if (entry.phase != 0) {
            fallThrough = 0;
          } else {
            byte parsed = detectLanguage(((Component)node.slots[19]));
            if (parsed != 2) {
              setMode(parsed, ((Component)currentRoot().slots[19]));
              entry.stage = 1;
              fallThrough = 0;
            }
          }
          if (fallThrough == 0) {
            entry.phase = 1;
            break;
          }
        }
        // otherwise continues with the -4 prototype
      }
      case -4: {
        {
          // isDev is 1 only for element -4. It selects the constructor flag and level slot 0.
          int isDev = element;
          if (isDev == -4) {
            isDev = 1;
          } else {
            isDev = 0;
          }
          node = new Component((isDev != 0), 238);
          setCounter(1, 139, node);
          node.stage = 5;
          setLevelSlot(0, (short)isDev, node);
          result = node;
        }
        break;
      }
      default:
    }

    if (label != null) {
      result = label;
    }

    return result;
  }



	public static boolean dispatchCommand(int command, Component node) {
		boolean handled = true;
		Component child = (Component)node.slots[1];
		if (command == -97) {
			Component parent = getParentNode(child);
			if (parent != null) {
				handleEvent(parent);
			}
			int linked = 0;
			// Slot 1 is read again after handleEvent, so the link uses its current value.
			child = (Component)node.slots[1];
			Component childParent = getParentNode(child);
			if (childParent != null && kindOf(childParent) == 28) {
				linkNode(createPrototype(-11, node), child);
				linked = 1;
			}
			if (linked != 0) {
				attachTo(getParentNode(child), (Component)node.slots[2]);
			}
		} else {
			handled = false;
		}
		boolean result = handled;
		if (!handled) {
			boolean matched = true;
			Component first = (Component)node.slots[1];
			switch (command) {
				case -106:
					dismiss(node);
					break;
				case -105: {
					// parts to link, terminated by 0
					int[] parts = new int[]{-9, -8, 2, -5, -3, 0};
					for (int i = 0; parts[i] != 0; ++i) {
						Component part = createPrototype(parts[i], node);
						if (part != null) {
							linkNode(part, (Component)node.slots[1]);
						}
					}
					attachTo(getParentNode((Component)node.slots[1]), (Component)node.slots[2]);
					break;
				}
				case -104:
					detach(first);
					copyPair(createPrototype(-10, node), node);
					break;
				case -103:
					detach(first);
					copyPair(createPrototype(-9, node), node);
					break;
				case -101: {
					Component parent = getParentNode((Component)node.slots[1]);
					if (parent != null) {
						attachTo(parent, (Component)node.slots[2]);
					}
					break;
				}
				case -96:
					dismiss(node);
					break;
				default: {
					// Any other command is handled here if the node has a part with that number,
					// which takes precedence over the root-level commands below.
					Component part = createPrototype(command, node);
					if (part != null) {
						copyPair(part, node);
					} else {
						matched = false;
					}
					break;
				}
			}
			result = matched;
		}
		// Commands reach this switch only when the earlier tiers did not handle them, so a command
		// that has a part under partAt never gets here.
		if (!result) {
			Component root = currentRoot();
			Component rootChild = getChild16(root);
			Component panel = getMenu(root);
			boolean matched = true;
			switch (command) {
				case -112: {
					Component entry = childAt(2, (Component)((Component)root.slots[10]).slots[1]);
					if (entry.stage != 0) {
						sendCommand(-17, node);
					} else {
						sendCommand(-98, node);
					}
					break;
				}
				case -98:
					// A new game (sent by -112 when the city record is clear, or by the -17
					// dialog): a fresh session, then the city view.
					newGame(root);
					sendCommand(-104, node);
					break;
				case -18:
					// More games (the menu's entry, shown when the JAD offers them): with a WAP
					// address (modes 2 and 3) the game quits and opens it (exit: openOnExit).
					if (getMoreGamesMode(midlet) >= 2) {
						midlet.exitUrl = ((MIDlet) midlet).getAppProperty("MoreGames-WAP-URI");
						midlet.openOnExit = true;
						queueEvent(0, 4, midlet);
					}
					break;
				case -100:
					// Continue (the -17 dialog): the saved session, then the city view.
					continueGame(root);
					sendCommand(-104, node);
					break;
				case -99: {
					confirm((Component)panel.slots[0]);
					commit(root);
					sendCommand(-103, node);
					break;
				}
				case -95:
					if (getSlotCount((Component)root.slots[10]) == 1 && rootChild != null) {
						refreshEntity(rootChild);
					}
					refresh(root);
					break;
				case -84:
					setFlag(false, panel);
					break;
				case -83:
					setFlag(true, panel);
					break;
				default:
					matched = false;
					break;
			}
			result = matched;
		}
		return result;
	}
	public static int getCounter(int counterIndex, Component node) {
		int[] counters = (int[])node.slots[0];
		return counters[counterIndex];
	}
	public static int getDelta(int deltaIndex, Component node) {
		int[] deltas = (int[])node.slots[8];
		return deltas[deltaIndex];
	}
	private static void releaseNode(Component node) {
		short kind = node.kind;
		switch (kind) {
			case 13:
				// While updatingOther is set, kind 13 nodes and the chain behind them are left untouched.
				if (updatingOther) {
					return;
				}
				resetNode(node);
				releaseNode((Component)node.slots[1]);
				break;
			case 23:
				dispose((Component)node.slots[1]);
				break;
			case 28:
				dispose((Component)node.slots[4]);
				if ((Component)node.slots[1] != null) {
					clearEntity((Component)node.slots[1]);
					node.slots[1] = null;
				}
				if ((Component)node.slots[3] != null) {
					clearEntity((Component)node.slots[3]);
					node.slots[3] = null;
				}
				if ((Component)node.slots[2] != null) {
					disposeResource((Component)node.slots[2]);
					node.slots[2] = null;
				}
				if ((Component)node.slots[0] != null) {
					clearEntity((Component)node.slots[0]);
					node.slots[0] = null;
				}
				// Phase 1 marks this node as released.
				node.phase = 1;
				break;
			case 160:
				if ((Component)node.slots[1] != null) {
					releaseNode((Component)node.slots[1]);
				}
				if ((Component)node.slots[2] != null) {
					releaseNode((Component)node.slots[2]);
				}
				break;
			case 203:
				if ((Component)node.slots[1] != null) {
					dispose((Component)node.slots[1]);
				}
				if ((Component)node.slots[3] != null) {
					closeResources((Component)node.slots[3]);
				}
				break;
			case 218:
				if ((Component)node.slots[1] != null) {
					Component rootSlot = (Component)currentRoot().slots[15];
					applyAt((Component)node.slots[1], rootSlot);
					node.slots[1] = null;
				}
				releaseChildNode(node);
				releaseNodeZero(node);
				break;
			default:
				detach((Component)node.slots[1]);
				// Recurses down slot 2 until a node kind that does not recurse is reached.
				releaseNode((Component)node.slots[2]);
		}
	}
	public static int getBucket(int bucketIndex, Component node) {
		int[] buckets = (int[])node.slots[5];
		return buckets[bucketIndex];
	}
	private static void applyLayout(int stepIndex, boolean useAlt, Component node, Component target) {
		if (useAlt) {
			switch (stepIndex) {
				case 1:
				case 2:
				case 3:
					short spanW;
					short spanH;
					int[] offsets = (int[])node.slots[2];
					// A nonzero phase adds the captured extra held in entries 4 and 5 onto the
					// base in entries 0 and 1.
					if ((byte)node.phase != 0) {
						spanW = (short)(offsets[0] + offsets[4]);
					} else {
						spanW = (short)offsets[0];
					}
					int[] offsets2 = (int[])node.slots[2];
					if ((byte)node.phase != 0) {
						spanH = (short)(offsets2[1] + offsets2[5]);
					} else {
						spanH = (short)offsets2[1];
					}
					switch (stepIndex) {
						case 1:
							setPosition(spanW, spanH, target);
							break;
						case 2:
							setExtent(spanW, spanH, target);
							break;
						case 3:
							// centre the span inside the target
							short centerX = (short)(getLeft(target) + (getShortD(target) >> 1) - (spanW >> 1));
							short centerY = (short)(getShortC(target) + (getHeight(target) >> 1) - (spanH >> 1));
							initWithCoords(centerX, centerY, spanW, spanH, target);
					}
					break;
				case 4: {
					short[] bounds = boundsRect(node);
					initWithCoords(bounds[0], bounds[1], bounds[2], bounds[3], target);
					break;
				}
				case 5: {
					int[] offsets3 = (int[])node.slots[2];
					int combined;
					if ((byte)node.phase != 0) {
						combined = offsets3[0] + offsets3[4];
					} else {
						combined = offsets3[0];
					}
					// Only the low bit of the combined value decides whether the target is active.
					boolean targetActive = (combined & 0x1) != 0;
					setActive(targetActive, target);
					break;
				}
			}
		} else {
			// This branch captures values from the target into the node, the reverse of the branch
			// above.
			switch (stepIndex) {
				case 1:
					((int[])node.slots[2])[4] = target.state;
					((int[])node.slots[2])[5] = target.mode;
					break;
				case 2:
				case 3:
					short baseW = getShort(0, target);
					short baseH = target.stage;
					((int[])node.slots[2])[4] = baseW;
					((int[])node.slots[2])[5] = baseH;
					break;
				case 4:
					setRectOffsets(target.state, target.mode, getShort(0, target), target.stage, node);
					break;
				case 5:
					boolean targetOn = isOn(target);
					int onBit = targetOn ? 1 : 0;
					((int[])node.slots[2])[4] = onBit;
			}
		}
	}
	// Breaks the text into lines that fit the width, preferring spaces and then soft breaks.
	public static void wrapText(Component node) {
		short width = getShortD(node);
		BitStream font = (BitStream)node.slots[3];
		if (width == 0 || font == null) {
			return;
		}
		short lineSetting = getShort(1, node);
		// A zero line setting records a single line and leaves the line arrays unset.
		if (lineSetting == 0) {
			setShortSlot(4, (short)1, node);
			return;
		}
		Component text = (Component)node.slots[4];
		short pos = 0;
		short breakPos = -1;
		int lineWidth = 0;
		int breakWidth = 0;
		// Example: an 80-byte text gives room for 10 + 32 = 42 line starts.
		int capacity = (cStringLength((byte[])text.slots[0]) >> 3) + 32;
		short[] starts = new short[capacity];
		short[] widths = new short[capacity];
		short softBreakPos = -1;
		int softBreakWidth = 0;
		short lines = 1;
		starts[0] = 0;
		while (((byte[])text.slots[0])[pos] != 0) {
			byte ch = ((byte[])text.slots[0])[pos];
			if (ch == 13 || ch == 32 || ch == 29) {
				breakPos = pos;
				breakWidth = lineWidth;
			} else if (ch == 31) {
				softBreakPos = pos;
				softBreakWidth = lineWidth;
			}
			if (ch == 13 || lineWidth + charWidth(ch, lineWidth == 0, true, font) > width) {
				byte lastCh;
				// A soft break (31) is used only when the line has no space, 13 or 29 to break at.
				if (breakPos == -1 && softBreakPos != -1) {
					breakPos = softBreakPos;
					breakWidth = softBreakWidth;
				}
				if (breakPos == -1) {
					breakPos = (short)(pos - 1);
					breakWidth = lineWidth;
					lastCh = ((byte[])text.slots[0])[breakPos];
				} else if (breakPos > 0) {
					lastCh = ((byte[])text.slots[0])[breakPos - 1];
				} else {
					lastCh = 0;
				}
				softBreakPos = -1;
				softBreakWidth = 0;
				// Replaces the last kept character's width measured with the false flag by its
				// width measured with the true flag, so the stored line width ends with that
				// character's closing form.
				breakWidth += charWidth(lastCh, breakWidth == 0, true, font) - charWidth(lastCh, breakWidth == 0, false, font);
				widths[lines - 1] = (short)breakWidth;
				starts[lines++] = (short)(breakPos + 1);
				// Resumes after the break character, so a space or break code is not counted in
				// either line. With no break found, the current character is read again as the
				// first one of the new line.
				pos = breakPos;
				breakPos = -1;
				lineWidth = 0;
			} else {
				lineWidth += charWidth(ch, lineWidth == 0, false, font);
			}
			++pos;
		}
		// lineStarts has one extra entry holding the end position, so line i covers lineStarts[i]
		// up to lineStarts[i + 1].
		short[] lineStarts = new short[lines + 1];
		short[] lineWidths = new short[lines];
		for (short i = 0; i < lines; ++i) {
			lineStarts[i] = starts[i];
			lineWidths[i] = widths[i];
		}
		if (pos > 0) {
			byte lastCh = ((byte[])text.slots[0])[pos - 1];
			lineWidth += charWidth(lastCh, lineWidth == 0, true, font) - charWidth(lastCh, lineWidth == 0, false, font);
		}
		lineStarts[lines] = pos;
		lineWidths[lines - 1] = (short)lineWidth;
		node.slots[5] = lineStarts;
		node.slots[6] = lineWidths;
		setShortSlot(4, lines, node);
		setShortSlot(5, width, node);
		// Example: 3 lines, first entry 10 and spacing 2 give a height of 2 * 12 + 10 = 34.
		setExtent(width, (short)((lines - 1) * (getFirstEntry(font) + font.lineSpacing) + getFirstEntry(font)), node);
	}
	public static void adjustStat(byte index, int amount, Component node) {
		int scaled;
		if (node.kind == 36) {
			int[] totals = (int[])node.slots[8];
			totals[index] += amount;
			// one fifteenth of the total, rounded away from zero
			scaled = (int)(((long)(((int[])node.slots[8])[index] << 16) << 16) / 983040L);
			if (((int[])node.slots[8])[index] < 0) {
				int[] derived = (int[])node.slots[7];
				// Floor of the 16.16 value, which for negative totals rounds away from zero.
				derived[index] = scaled >> 16 << 16 >> 16;
			} else {
				int[] derived = (int[])node.slots[7];
				// Ceiling through negation, which for positive totals rounds away from zero.
				derived[index] = -(-scaled >> 16 << 16) >> 16;
			}
		} else if (!updatingPopulation) {
			switch (index) {
				case 7:
					// Counter 7 acts as a percentage of the amount. Only index 7 is handled when
					// the node is not kind 36.
					setCounter(4, getCounter(4, node) + getCounter(7, node) * amount / 100, node);
					// Counter 3 becomes counter 4 divided by 15, rounded away from zero. Example:
					// 20 gives 2, and -20 gives -2.
					scaled = (int)(((long)(getCounter(4, node) << 16) << 16) / 983040L);
					if (getCounter(4, node) < 0) {
						setCounter(3, scaled >> 16 << 16 >> 16, node);
					} else {
						setCounter(3, -(-scaled >> 16 << 16) >> 16, node);
					}
					break;
				default:
					return;
			}
		}
	}

	private static int updateCosts(byte type, int slot, Component panel) {
		if (isUnlocked(type, statsOf(ownerOf(getChild16(currentRoot()))))) {
			Component root = getChild16(currentRoot());
			Component stats = statsOf(ownerOf(root));
			Component budget = getChild3(root);
			boolean kindNot2 = isPhaseNot2(stats);
			boolean owned = isOwned(type, stats);
			int row = slot;
			// Each row owns two adjacent labels, at 2 * slot and 2 * slot + 1.
			int pair = slot * 2;
			int count = countOf(type, budget);
			int shown = count;
			int cost;
			if (isResource(type)) {
				cost = readIndexed(15 + type - 0, stats);
			} else if (isInRange5to9(type)) {
				cost = lookupByte((byte)(type - 5), stats);
			} else {
				cost = 0;
			}
			int shownCost = cost;
			int total = countOf((byte)5, budget);
			if (isResource(type) || type == 6) {
				Component formatSource;
				if (isResource(type)) {
					formatSource = (Component)panel.slots[14];
				} else {
					formatSource = (Component)panel.slots[15];
				}
				Component format = formatSource;
				if (type == 6) {
					// Guards against division by zero when the type 5 total is 0.
					shown = total == 0 ? 0 : count / total;
				} else {
					shownCost = convert(formatSource, cost);
				}
				selectFrame(convert(format, shown), ((Component[])panel.slots[17])[pair + 0]);
				selectFrame(shownCost, ((Component[])panel.slots[17])[pair + 1]);
				// Resource and type 6 rows use row indices three higher than their slot.
				row += 3;
			} else {
				Component costLabel = new Component(cost, 78);
				Component valueLabel;
				if (type == 5) {
					valueLabel = new Component(count, 78);
				} else {
					findChild(makeBytePair((byte)37), costLabel);
					if (total > 0) {
						valueLabel = newTimedCell(count, 100);
					} else {
						valueLabel = new Component(48, 78);
					}
				}
				attachChild(valueLabel, ((Component[])panel.slots[24])[pair + 0]);
				attachChild(costLabel, ((Component[])panel.slots[24])[pair + 1]);
			}
			int frame;
			// When stats are not kind 2, only owned (1) or not owned (2) is shown. Otherwise
			// affordable (4) is checked before available (3).
			if (kindNot2) {
				frame = owned ? 1 : 2;
			} else if (owned) {
				frame = 1;
			} else if (isAffordable(type, budget)) {
				frame = 4;
			} else if (isAvailable(type, budget)) {
				frame = 3;
			} else {
				frame = 0;
			}
			selectFrame(frame, ((Component[])panel.slots[19])[row]);
			selectFrame(type - 0, ((Component[])panel.slots[18])[row]);
			setActive(true, ((Component[])panel.slots[27])[row]);
			// Slot advances only for unlocked types, so locked types leave no gap in the rows.
			++slot;
		}
		return slot;
	}
	private static Component readNode(Component input) {
		// Returns before reading anything, so a read under updatingModeRecord consumes no input.
		if (updatingModeRecord) {
			return null;
		}
		Component result = new Component(false, 81);
		result.phase = readNextByte(input);
		result.stage = readNextByte(input);
		Component header = new Component(107);
		header.state = readNextByte(input);
		header.stage = readNextByte(input);
		header.mode = readNextByte(input);
		header.phase = (short)(readNextByte(input) == 1 ? 1 : 0);
		result.slots[0] = header;
		Component counters = new Component(214);
		Component counterState;
		if (readNextByte(input) == 1) {
			counterState = new Component(221, 173);
			loadState(input, counterState);
			counters.slots[0] = counterState;
		} else {
			// skip the absent block
			for (int i = 0; i < 3; ++i) {
				readNextByte(input);
			}
		}
		setIndex(0, readNextByte(input), counters);
		for (int i = 0; i < 39; ++i) {
			((int[])counters.slots[2])[i] = readNextByte(input);
		}
		result.slots[3] = counters;
		Component stats = new Component(198);
		Component statsState;
		if (readNextByte(input) == 1) {
			statsState = new Component((byte)6, 221, 68);
			loadState(input, statsState);
			stats.slots[0] = statsState;
		} else {
			for (int i = 0; i < 4; ++i) {
				readNextByte(input);
			}
		}
		stats.phase = readNextByte(input);
		for (int i = 0; i < 20; ++i) {
			((int[])stats.slots[3])[i] = readNextByte(input);
		}
		for (int i = 0; i < 5; ++i) {
			((int[])stats.slots[4])[i] = readNextByte(input);
			((int[])stats.slots[2])[i] = readNextByte(input);
			((byte[])stats.slots[1])[i] = readNextByte(input);
		}
		result.slots[1] = stats;
		Component extra = new Component(142);
		Component extraState;
		if (readNextByte(input) == 1) {
			extraState = new Component(readNextByte(input), 100);
			extra.slots[0] = extraState;
		} else {
			for (int i = 0; i < 1; ++i) {
				readNextByte(input);
			}
		}
		result.slots[2] = extra;
		return result;
	}
	public static void clampScroll(Component node) {
		if (node.kind == 139) {
			if ((Component)node.slots[7] != null) {
				// A nonzero short 7 enables both arrows without scanning.
				if (getShort(7, node) != 0) {
					setWidgetEnabled(true, (Component)node.slots[7]);
					setWidgetEnabled(true, (Component)node.slots[8]);
				} else {
					int current = getBucket(2, node);
					int last = getBucket(1, node) - 1;
					int lastEnabled = -1;
					int firstEnabled = -1;
					for (int i = 0; i < getBucket(1, node); ++i) {
						if (firstEnabled == -1 && getShort(5, ((Component[])node.slots[6])[i]) != 0) {
							firstEnabled = i;
						}
						if (lastEnabled == -1 && getShort(5, ((Component[])node.slots[6])[last - i]) != 0) {
							lastEnabled = last - i;
						}
						// -1 OR'd with anything stays -1, so the scan stops only once both an
						// enabled first and an enabled last entry are found, walking in from both
						// ends.
						if ((firstEnabled | lastEnabled) != -1) {
							break;
						}
					}
					setWidgetEnabled(current < lastEnabled, (Component)node.slots[7]);
					setWidgetEnabled(current > firstEnabled, (Component)node.slots[8]);
				}
			}
		} else if ((Component)node.slots[7] != null && getBucket(1, node) > 0) {
			short[] offset = new short[2];
			computeOffset(offset, findActiveChild(node), false, (Component)node.slots[9]);
			// Outside kind 139, the arrows follow the sign of the vertical offset of the first and
			// the visible child.
			setWidgetEnabled(offset[1] < 0, (Component)node.slots[8]);
			computeOffset(offset, findVisibleChild(node), true, (Component)node.slots[9]);
			setWidgetEnabled(offset[1] > 0, (Component)node.slots[7]);
		}
	}

	public static void buildLayout(Element element) {
		byte category;
		if (element.source == null) {
			category = 4;
		} else {
			category = categoryOf(element.source);
		}
		boolean idleOnly = category == 2;
		int baseCount;
		// With no target, three children are picked. With a target, flag 24 gives one and
		// otherwise two, plus the level-based extra count.
		if (element.target == null) {
			baseCount = 3;
		} else {
			if (hasFlag(24, element.flags)) {
				baseCount = 1;
			} else {
				baseCount = 2;
			}
		}
		int extraCount = lookupTable((byte) 6, statsOf(getChild3(getChild16(currentRoot()))));
		Component chain = null;
		for (int i = 0; i < baseCount + extraCount; ++i) {
			Component picked = pickIdleChild(idleOnly, getChild0(getChild2Active(getChild3(getChild16(currentRoot())))));
			if (picked != null) {
				if (chain == null) {
					chain = picked;
					activate(picked);
				} else {
					activate(picked);
					// Each later pick is inserted right after the head, so the chain holds every
					// activated child for deleteChain below.
					picked.slots[7] = (Component)chain.slots[7];
					chain.slots[7] = picked;
				}
				int slots = computeSlots(picked);
				if (isBlocking(picked)) {
					// scale the amount by a 16.16 fixed-point factor
					switch ((byte)slots) {
						case 1:
							// Each blocking child scales the amount again: 1 slot keeps 3/4, 2
							// keep 1/2, 3 keep 1/4, and any other count sets it to 0. Example: 100
							// becomes 75, 50 or 25.
							element.amount = element.amount * 49152 >> 16;
							break;
						case 2:
							element.amount = element.amount * 32768 >> 16;
							break;
						case 3:
							element.amount = element.amount * 16384 >> 16;
							break;
						default:
							element.amount = element.amount * 0 >> 16;
							break;
					}
					if (element.target == null) {
						finishTarget(element);
					}
					if (element.source == null) {
						finishSource(element);
					}
				} else {
					applyEntry(slots, element);
				}
			}
		}
		if (chain != null) {
			deleteChain(chain);
		}
	}


    /**
     * Types 31, 52 and all others enable the panel when the status in slot 1 is operational, then
     * set state 3. Type 222 instead clears its status, disables itself and sets state 3000.
     */
    public static void completeBuilding(Component building) {
        short type = building.kind;
        if (type != 31) {
            if (type != 222) {
                if (type != 52) {
                    Component target = (Component) building.slots[2];
                    setEnabled(isOperational(getStatus((Component) building.slots[1])), target);
                    setAttribute(1, 3, building);
                    return;
                }
                Component target = (Component) building.slots[2];
                setEnabled(isOperational(getStatus((Component) building.slots[1])), target);
                setAttribute(1, 3, building);
                int frame = 0;
                int iconIndex;
                // Values 0 to 2 choose the icon and first frame. Any other value uses icon 0 and
                // frame 0.
                switch ((byte) building.state) {
                    case 0:
                        iconIndex = 57;
                        frame = 17;
                        break;
                    case 1:
                        iconIndex = 59;
                        frame = 20;
                        break;
                    case 2:
                        iconIndex = 58;
                        frame = 19;
                        break;
                    default:
                        iconIndex = 0;
                        break;
                }
                Component panel = (Component) building.slots[2];
                Component items = (Component) panel.slots[10];
                Component first = (Component) objectAt(55, items);
                Component second = (Component) objectAt(56, items);
                setFrame((byte) frame, first);
                setFrame((byte) 18, second);
                Component style = new Component(191);
                applyStyle((Component) panel.slots[13], style);
                Component icon = (Component) objectAt(iconIndex, (Component) panel.slots[10]);
                Component view = (Component) panel.slots[15];
                setImage(new Component(icon, 78), view);
                refresh((Component) panel.slots[12]);
                return;
            }
            clearStatus((Component) building.slots[1]);
            setEnabled(false, building);
            setAttribute(1, 3000, building);
            resetAnimation(building);
            notifyComplete(building);
            return;
        }
        Component target = (Component) building.slots[2];
        setEnabled(isOperational(getStatus((Component) building.slots[1])), target);
        setAttribute(1, 3, building);
        notifyComplete(building);
    }

    private static boolean drawBuilding(Component canvas, Component building, int screenX, int screenY, Component layer) {
        short spriteIndex = getSpriteIndex(building);
        int x = screenX - 81;
        int y = screenY - 231;
        int isGround;
        if (categoryOf(building) == 0) {
            isGround = 1;
        } else {
            isGround = 0;
        }
        // Only buildings whose category is not 0 get construction tiles while under construction.
        // They return true without drawing the building image.
        if (isGround == 0 && isUnderConstruction(building)) {
            // Cover the whole footprint with construction tiles
            int footprint = getExtent(building);
            Slot sprite = (Slot) layer.slots[0];
            for (int row = 0; row < footprint; row++) {
                for (int column = 0; column < footprint; column++) {
                    // Here + binds tighter than &, so the frame is (column * 7 + row * 11) & 3,
                    // which is always 0..3. Column 1, row 1 gives 18 & 3 = 2. Each column shifts a
                    // tile 16 left and 4 up; each row shifts it 7 right and 14 up.
                    drawSprite(column * 7 + row * 11 & 3, canvas, (short) (x - (column * 16 - row * 7)), (short) (y - (column * 4 + row * 14)),
                            (short) 0, (short) 0, false, false, sprite);
                }
            }
            return true;
        }
        resetClip(canvas);
        if (categoryOf(building) != 1 || !isUnderConstruction(building)) {
            int left;
            // The split point is x + 90, clamped at 0. Category 1 keeps the part to the right of
            // it and every other category keeps the part to the left, within the 176-wide,
            // 208-high area. With x = 50, category 1 clips from 140 with width 36 and the others
            // from 0 with width 140.
            if ((left = x + 90) < 0) {
                left = 0;
            }
            int clipLeft = left;
            short clipX;
            short clipY;
            short clipWidth;
            if (categoryOf(building) == 1) {
                clipX = (short) clipLeft;
                clipY = 0;
                int width;
                // When the split point is past 176, the category 1 width becomes 0.
                if ((width = 176 - clipLeft) < 0) {
                    width = 0;
                }
                clipWidth = (short) width;
            } else {
                clipX = 0;
                clipY = 0;
                int width = 176;
                if (clipLeft < 176) {
                    width = clipLeft;
                }
                clipWidth = (short) width;
            }
            // Intersect the clip with the viewport
            Component viewport = (Component) layer.slots[7];
            short viewX = getX(viewport);
            short viewY = getY(viewport);
            int viewRight = viewX + getWidth(viewport);
            int clipRight = clipX + clipWidth;
            int viewBottom = viewY + getHeight(viewport);
            int clipBottom = 208;
            // Each edge is only ever tightened, so the result is the intersection of the split
            // clip and the viewport.
            if (viewX > clipX) {
                clipX = viewX;
            }
            if (viewY > 0) {
                clipY = viewY;
            }
            if (viewRight < clipRight) {
                clipRight = viewRight;
            }
            if (viewBottom < 208) {
                clipBottom = viewBottom;
            }
            setClip(clipX, clipY, (short) (clipRight - clipX), (short) (clipBottom - clipY), canvas);
        }
        boolean drawn = drawImage(canvas, ((Slot[]) layer.slots[2])[spriteIndex], x, y, layer);
        Component viewport = (Component) layer.slots[7];
        // Sets the clip back to the viewport after the partial clip used for this building.
        setClip(getX(viewport), getY(viewport), getWidth(viewport), getHeight(viewport), canvas);
        resetClip(canvas);
        return drawn;
    }

    /**
     * Checks the tiles just outside a size-by-size footprint that extends toward smaller
     * coordinates from (column, row): rows row + 1 and row - size, and columns column + 1 and
     * column - size. The diagonal corners are not checked. For example, size 2 at (10, 5) checks y
     * 6 and 3 for x 10 and 9, then x 11 and 8 for y 5 and 4.
     */
    public static void refreshBorderTiles(int column, int row, int size, Component map) {
        if (updatingTileMap) {
            return;
        }
        for (int offset = 0; offset < size; offset++) {
            int x = column - offset;
            int y = row + 1;
            boolean wanted = shouldHaveBorder(x, y, map);
            boolean present = hasBorder(x, y, map);
            if (wanted && !present) {
                placeTile((byte) 3, x, y, true, map);
                // Recursion happens only when a tile changes, and it rechecks that tile's own
                // border with size 1. It ends only if placeTile and removeTile make hasBorder
                // agree with shouldHaveBorder.
                refreshBorderTiles(x, y, 1, map);
            } else if (!wanted && present) {
                removeMatching((Component) map.slots[6], x, y);
                refreshBorderTiles(x, y, 1, map);
            }
            int otherX = column - offset;
            int otherY = row - size;
            boolean otherWanted = shouldHaveBorder(otherX, otherY, map);
            boolean otherPresent = hasBorder(otherX, otherY, map);
            if (otherWanted && !otherPresent) {
                placeTile((byte) 3, otherX, otherY, true, map);
                refreshBorderTiles(otherX, otherY, 1, map);
            } else if (!otherWanted && otherPresent) {
                removeMatching((Component) map.slots[6], otherX, otherY);
                refreshBorderTiles(otherX, otherY, 1, map);
            }
        }
        for (int offset = 0; offset < size; offset++) {
            int x = column + 1;
            int y = row - offset;
            boolean wanted = shouldHaveBorder(x, y, map);
            boolean present = hasBorder(x, y, map);
            if (wanted && !present) {
                placeTile((byte) 3, x, y, true, map);
                refreshBorderTiles(x, y, 1, map);
            } else if (!wanted && present) {
                removeMatching((Component) map.slots[6], x, y);
                refreshBorderTiles(x, y, 1, map);
            }
            int otherX = column - size;
            int otherY = row - offset;
            boolean otherWanted = shouldHaveBorder(otherX, otherY, map);
            boolean otherPresent = hasBorder(otherX, otherY, map);
            if (otherWanted && !otherPresent) {
                placeTile((byte) 3, otherX, otherY, true, map);
                refreshBorderTiles(otherX, otherY, 1, map);
            } else if (!otherWanted && otherPresent) {
                removeMatching((Component) map.slots[6], otherX, otherY);
                refreshBorderTiles(otherX, otherY, 1, map);
            }
        }
    }

    public static void buildAboutText(Component screen) {
        Component text = new Component(78);
        findChild((Component) objectAt(4, (Component) screen.slots[4]), text);
        findChild((Component) objectAt(5, (Component) screen.slots[4]), text);
        findChild(fromString(" "), text);
        Component dot = new Component(fromString("."), 78);
        Component version = new Component((byte) 1, 78);
        // The same dot component is appended twice.
        findChild(dot, version);
        findChild(new Component((byte) 11, 78), version);
        findChild(dot, version);
        findChild(new Component((short) 84), version);
        Component expected = new Component(version, 78);
        Component key = fromString("MIDlet-Version");
        String property = "NULL";
        // A NullPointerException from a missing context or slot leaves "NULL", and a null property
        // becomes "NULL" as well. Either way, the comparison below always has text.
        try {
            property = ((simcitysocieties) currentNode.slots[5]).getAppProperty(toText(key));
        } catch (NullPointerException ignored) {}
        if (property == null) {
            property = "NULL";
        }
        // Mark the version when it differs from the one in the descriptor
        if (!expected.equals(new Component(fromString(property), 78))) {
            findChild(fromString("-Error"), expected);
        }
        findChild(expected, text);
        findChild(makeBytePair((byte) 13), text);
        findChild(makeBytePair((byte) 13), text);
        findChild((Component) objectAt(6, (Component) screen.slots[4]), text);
        findChild((Component) objectAt(7, (Component) screen.slots[4]), text);
        setText((Component) screen.slots[7], text, true, (Component) screen.slots[8]);
    }

    public static void showBuildingInfo(short buildingType, Component panel) {
        if (updatingInfoPanel) {
            return;
        }
        Component city = getChild16(getGame());
        Component player = getPlayer(city);
        Component catalog = getCatalog(city);
        clearList((Component) panel.slots[21]);
        selectBuilding(buildingType, panel);
        setTitle(getName(getProfile(player)), panel);
        // Unavailable buildings get message 25 when catalog value 4 is positive, otherwise 26.
        // Unaffordable ones get 24. Only available, affordable ones show their full description.
        if (!isAvailable(player)) {
            if ((byte) tableValue(buildingType, 4, catalog) > 0) {
                setDescription(new Component((Component) panel.slots[25], 78), panel);
            } else {
                setDescription(new Component((Component) panel.slots[26], 78), panel);
            }
        } else if (!isAffordable(player)) {
            setDescription(new Component((Component) panel.slots[24], 78), panel);
        } else {
            setDescription(new Component(descriptionOfType(buildingType, catalog), 78), panel);
        }
        byte kind = (byte) tableValue(buildingType, 0, catalog);
        setIndicator(tableValue(buildingType, 5, catalog), panel);
        // Kinds other than 0, 1 and 2 leave the icon as it was.
        switch (kind) {
            case 0:
                selectFrame(9, (Component) panel.slots[14]);
                return;
            case 1:
                selectFrame(12, (Component) panel.slots[14]);
                break;
            case 2:
                selectFrame(11, (Component) panel.slots[14]);
                return;
            default:
                break;
        }
    }

    // The info panel of a building on the map (the city view's slot 19, which execute 6 closes): a
    // kind-128 panel, its packs (118, 11) taken and bound at once, that shows the building's type
    // (showBuildingInfo: its text, cost and icon; showBuildingStats: its name and stat rows) and
    // its rating sign (catalog column 4) as its level (selectLevel).
    public static void openBuildingInfo(Component building, Component view) {
        Component panel = new Component(128);
        view.slots[19] = panel;
        rewrite(panel);
        if (!isReady(panel)) {
            return;
        }
        rewriteNode(panel);
        showBuildingInfo(building.state, panel);
        showBuildingStats(building.state, panel);
        selectLevel(tableValue(building.state, 4, tableOf((Component) view.slots[15])), panel);
        appendChild2(panel, view);
    }

    public static void layoutList(Component list, int spacing, int top, boolean animate) {
        Component content = getChild(0, list);
        Component footer = getChild(1, list);
        Component leftArrow = getChild(0, footer);
        Component rightArrow = getChild(1, footer);
        short listWidth = getWidth(list);
        short listHeight = getHeight(list);
        short arrowHeight = getHeight(rightArrow);
        short footerHeight = getHeight(footer);
        short itemWidth = getWidth(getChild(0, list));
        int available = listHeight - top - footerHeight;
        list.slots[7] = leftArrow;
        list.slots[8] = rightArrow;
        list.slots[9] = content;
        int visibleCount = 0;
        // Hidden items still get positioned below. Only items with property 5 set count toward
        // deciding whether the list overflows.
        for (int index = 0; index < getIntValue(1, list); index++) {
            if (getProperty(5, getChild(index, list)) != 0) {
                visibleCount++;
            }
        }
        // Every row is assumed to be as tall as child 0. The list needs at least one child, and
        // rowHeight must not be 0, because it is used as a divisor.
        int rowHeight = getHeight(getChild(0, list)) + spacing;
        int overflow;
        // Example: height 200, top 20 and footer 16 leave 164. A rowHeight of 30 fits 5 whole
        // rows, so 6 visible items overflow and the area shrinks to 150.
        if (available / rowHeight < visibleCount) {
            overflow = 1;
        } else {
            overflow = 0;
        }
        // Centres the arrows in a 16-pixel band.
        int arrowOffset = (16 - arrowHeight) / 2;
        if (overflow != 0) {
            // Snap the visible area to whole rows and make room for the arrows
            available = rowHeight * (available / rowHeight);
            setPosition(getX(footer), (short) (listHeight - footerHeight - arrowOffset), footer);
        }
        // Subtracting spacing drops the gap after the last row.
        setSize(itemWidth, (short) (available - spacing), content);
        setPosition((short) ((listWidth - itemWidth) / 2), (short) top, content);
        int itemY = 0;
        int count = getIntValue(1, list);
        for (int index = 0; index < count; index++) {
            Component item = getChild(index, list);
            setPosition((short) 0, (short) itemY, item);
            appendChild2(item, content);
            itemY += rowHeight;
        }
        refresh(list);
    }

    /**
     * Policy values 1, 8, 9 and 10 adjust the stat with the same number, by an amount symmetric in
     * step from -3 to 3. Step 0, or a step out of range, still calls adjustStat with 0. Value 12
     * toggles option 1 regardless of step, and other values do nothing.
     */
    private static void applyPolicyEffect(Component policy) {
        switch ((byte) policy.state) {
            case 1:
                {
                    int amount = 0;
                    switch ((byte) policy.stage) {
                        case -3:
                            amount = -40;
                            break;
                        case -2:
                            amount = -25;
                            break;
                        case -1:
                            amount = -15;
                            break;
                        case 1:
                            amount = 15;
                            break;
                        case 2:
                            amount = 25;
                            break;
                        case 3:
                            amount = 40;
                            break;
                        default:
                            break;
                    }
                    adjustStat((byte) 1, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 8:
                {
                    int amount = 0;
                    switch ((byte) policy.stage) {
                        case -3:
                            amount = -100;
                            break;
                        case -2:
                            amount = -80;
                            break;
                        case -1:
                            amount = -50;
                            break;
                        case 1:
                            amount = 50;
                            break;
                        case 2:
                            amount = 80;
                            break;
                        case 3:
                            amount = 100;
                            break;
                        default:
                            break;
                    }
                    adjustStat((byte) 8, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 9:
                {
                    int amount = 0;
                    switch ((byte) policy.stage) {
                        case -3:
                            amount = -25;
                            break;
                        case -2:
                            amount = -15;
                            break;
                        case -1:
                            amount = -10;
                            break;
                        case 1:
                            amount = 10;
                            break;
                        case 2:
                            amount = 15;
                            break;
                        case 3:
                            amount = 25;
                            break;
                        default:
                            break;
                    }
                    adjustStat((byte) 9, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 10:
                {
                    int amount = 0;
                    switch ((byte) policy.stage) {
                        case -3:
                            amount = -9;
                            break;
                        case -2:
                            amount = -6;
                            break;
                        case -1:
                            amount = -3;
                            break;
                        case 1:
                            amount = 3;
                            break;
                        case 2:
                            amount = 6;
                            break;
                        case 3:
                            amount = 9;
                            break;
                        default:
                            break;
                    }
                    adjustStat((byte) 10, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 12:
                toggleOption(1, getOptions(getProfile((Component) policy.slots[1])));
                break;
            default:
                break;
        }
    }

    public static int measureCost(Component node) {
        short type = node.kind;
        if (type != 78) {
            if (type != 204) {
                if (type != 111) {
                    // Building cost, adjusted by how far the rating is from the current level
                    Component catalog = (Component) node.slots[4];
                    short buildingType = node.state;
                    int baseCost = tableValue(buildingType, 5, catalog);
                    byte rating = (byte) tableValue(buildingType, 4, catalog);
                    byte level = toLevel(getMood(getPlayer(getChild16(getGame()))));
                    int adjustment;
                    // The adjustment is never positive, so the cost never rises above baseCost
                    // (unless baseCost is below 1). Rating -2 at level 1 gives -3; rating 2 at
                    // level 0 gives -2, which with flag 1 becomes -40, so a base of 100 costs 60.
                    // Rating 0 and values outside -3..3 give 0.
                    switch (rating) {
                        case -3:
                        case -2:
                            {
                                int limited;
                                if ((limited = rating - level) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        case -1:
                            {
                                int limited;
                                // Ratings -1 and 1 get one level of slack: rating -1 at level 0
                                // gives 0, and at level 1 gives -1.
                                if ((limited = rating - level + 1) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        case 1:
                            {
                                int limited;
                                if ((limited = level - rating + 1) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        case 2:
                        case 3:
                            {
                                int limited;
                                if ((limited = level - rating) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        default:
                            adjustment = 0;
                            break;
                    }
                    if (hasAttribute(buildingType, (byte) 1, catalog)) {
                        adjustment *= 20;
                    }
                    int cost = baseCost + adjustment;
                    // A large flagged discount is floored at 1. For example, base 50 with
                    // adjustment -60 costs 1, not -10.
                    if (cost < 1) {
                        cost = 1;
                    }
                    return cost;
                }
                int length;
                // A null array measures as 0. The type 78 branch below has no such check.
                if ((int[]) node.slots[1] == null) {
                    length = 0;
                } else {
                    length = ((int[]) node.slots[1]).length;
                }
                return length;
            }
            int length;
            if ((short[]) node.slots[1] == null) {
                length = 0;
            } else {
                length = ((short[]) node.slots[1]).length;
            }
            return length;
        }
        return ((byte[]) node.slots[0]).length;
    }

    /**
     * Types 1, 157 and 238 release the node in slot 10, and 88 the one in slot 9. Type 108
     * disposes slots 5 and 7 and releases slot 9 without calling releaseBase.
     */
    public static void releaseHeld(Component node) {
        switch (node.kind) {
            case 1:
                release(node);
                releaseNode((Component) ((Component) node.slots[10]).slots[1]);
                return;
            case 54:
            case 77:
            case 138:
            case 162:
                dispose((Component) node.slots[5]);
                dispose((Component) node.slots[7]);
                return;
            case 80:
            case 102:
            case 116:
            case 117:
            case 131:
            case 155:
            case 174:
            case 177:
                dispose((Component) node.slots[5]);
                return;
            case 88:
                release(node);
                releaseNode((Component) ((Component) node.slots[9]).slots[1]);
                return;
            case 108:
                dispose((Component) node.slots[5]);
                dispose((Component) node.slots[7]);
                releaseNode((Component) ((Component) node.slots[9]).slots[1]);
                return;
            case 157:
                release(node);
                releaseNode((Component) ((Component) node.slots[10]).slots[1]);
                return;
            case 238:
                release(node);
                releaseNode((Component) ((Component) node.slots[10]).slots[1]);
                return;
            case 244:
                // releaseLocked only affects type 244. After disposing slot 5, value 1 is set to
                // 1.
                if (updatingCityView) {
                    return;
                }
                dispose((Component) node.slots[5]);
                setValue(1, (short) 1, node);
                return;
            default:
                release(node);
                return;
        }
    }

    public static void drawTile(Component canvas, Component building, Component view) {
        int scrollX = getScrollX((Component) view.slots[4]);
        int scrollY = getScrollY((Component) view.slots[4]);
        int tileX = getTileX(building);
        int tileY = getTileY(building);
        // Isometric projection of the tile position
        int screenX = tileX * 16 - tileY * 7 - scrollX;
        int screenY = tileX * 4 + tileY * 14 - scrollY;
        Component layer = (Component) view.slots[3];
        if (categoryOf(building) == 2) {
            Component overlay = (Component) view.slots[5];
            byte orientation = getOrientation(building);
            Slot sprite = (Slot) overlay.slots[0];
            int frame = -1;
            // Orientations 0 to 2 use their own frame and 3 reuses frame 0. Any other orientation
            // passes -1 to isFrameVisible.
            if (orientation >= 0 && orientation <= 2) {
                frame = orientation - 0;
            } else if (3 == orientation) {
                frame = 0;
            }
            int x = screenX - 81;
            int y = screenY - 231;
            if (inBounds(sprite, frame, (Component) overlay.slots[3], x, y)) {
                resetClip(canvas);
                drawSprite(frame, canvas, (short) x, (short) y, (short) 0, (short) 0, false, false, sprite);
            }
            return;
        }
        if (isLandmark(building)) {
            drawImage(canvas, (Slot) layer.slots[1], screenX - 81, screenY - 231, layer);
            return;
        }
        if (layer.kind != 176) {
            drawBuilding(canvas, building, screenX, screenY, layer);
            return;
        }
        drawBuilding(canvas, building, screenX, screenY, layer);
    }

    public static void buildOverview(Component map) {
        if (updatingViewMap) {
            return;
        }
        // Fills a 50-by-45 overview, starting from tile (23, 13).
        for (int row = 0; row < 45; row++) {
            for (int column = 0; column < 50; column++) {
                int tileX = column + 23;
                int tileY = row + 13;
                int edge = 0;
                Component building = getBuildingAt(tileX, tileY, (Component) map.slots[12]);
                int color;
                // Only category 1 buildings that are not landmarks are coloured as buildings.
                // Every other tile, including a landmark's, is coloured by its terrain.
                if (building != null && categoryOf(building) == 1 && !isLandmark(building)) {
                    if (updatingViewMap) {
                        color = 9;
                    } else {
                        switch (categoryOf(building)) {
                            case 1:
                                // Precedence: under construction gives 4, then flag 0 gives 1,
                                // then needing attention gives 2, otherwise 0.
                                if (isUnderConstruction(building)) {
                                    color = 4;
                                    break;
                                }
                                if (updatingViewMap) {
                                    color = 9;
                                    break;
                                }
                                if (hasAttribute(building.state, (byte) 0, (Component) building.slots[4])) {
                                    color = 1;
                                    break;
                                }
                                if (needsAttention(building)) {
                                    color = 2;
                                    break;
                                }
                                color = 0;
                                break;
                            default:
                                color = 4;
                                break;
                        }
                    }
                    if (updatingViewMap) {
                        edge = 0;
                    } else {
                        // Mark the building's origin row and column
                        int sameColumn;
                        if (tileX == getTileX(building)) {
                            sameColumn = 1;
                        } else {
                            sameColumn = 0;
                        }
                        int sameRow;
                        if (tileY == getTileY(building)) {
                            sameRow = 1;
                        } else {
                            sameRow = 0;
                        }
                        int rowFlag = sameRow;
                        int edgeKind = 0;
                        // The edge is 2 on the building's origin tile, 3 elsewhere on its column,
                        // 1 elsewhere on its row, and 0 otherwise.
                        if (sameColumn != 0 && sameRow != 0) {
                            edgeKind = 2;
                        } else if (sameColumn != 0) {
                            edgeKind = 3;
                        } else if (rowFlag != 0) {
                            edgeKind = 1;
                        }
                        edge = edgeKind;
                    }
                } else {
                    byte terrain = cellValue(tileX, tileY, (Component) map.slots[12]);
                    if (updatingViewMap) {
                        color = 9;
                    } else if (isWater(terrain)) {
                        color = 3;
                    } else if (isForest(terrain)) {
                        color = 6;
                    } else if (isRoad(terrain)) {
                        color = 5;
                    } else if (isRock(terrain)) {
                        color = 7;
                    } else {
                        color = 4;
                    }
                }
                setTile(column, row, (byte) color, (byte) edge, map);
            }
        }
    }

    /**
     * Steps the building's transition state, kept in attribute 1. State 0 advances until finished
     * and shows the dialog meanwhile; 1, once finished, completes the building and opens its
     * panel; 2 highlights once the panel settles; 4 closes it once the panel is hidden; any other
     * state only animates. Always returns true.
     */
    private static boolean stepTransition(int x, int y, Component building) {
        Component dialog = (Component) getGame().slots[18];
        Component panel = (Component) building.slots[2];
        if (getCounter(1, building) == 0) {
            advance(1, building);
            if (!isFinished(building)) {
                setVisible(true, dialog);
            }
        } else if (1 == getCounter(1, building) && isFinished(building) || 2 == getCounter(1, building) && isSettled(panel)) {
            if (1 == getCounter(1, building)) {
                prepare(building);
                completeBuilding(building);
                setVisible(true, panel);
                setVisible(false, dialog);
                notifyChange((Component) building.slots[1]);
                show(panel);
                // This overwrites the state completeBuilding just set (3, or 3000 for type 222),
                // so the building passes through state 2 first; the check below can still move it
                // to 3 within the same call once the panel has settled.
                setAttribute(1, 2, building);
            }
            if (2 == getCounter(1, building) && isSettled(panel)) {
                setHighlighted(true, building);
                setAttribute(1, 3, building);
            }
        } else if (4 == getCounter(1, building)) {
            int mode = getCounter(0, building);
            // Only modes 0 and 1 close here. Moving to state 5 and mode 3 keeps this branch from
            // running again, and the listed types skip the message or event.
            if ((mode == 0 || mode == 1) && isHidden(panel)) {
                setHighlighted(false, building);
                setAttribute(1, 5, building);
                setAttribute(0, 3, building);
                if (mode == 0) {
                    short type = building.kind;
                    if (type != 49 && type != 31 && type != 52 && type != 150 && type != 179 && type != 231) {
                        showMessage((byte) 4, (Component) building.slots[1]);
                    }
                    return true;
                }
                if (mode == 1) {
                    short type = building.kind;
                    if (type != 49 && type != 31 && type != 52 && type != 150 && type != 179 && type != 231) {
                        postEvent(-11, getEventQueue(getGame()));
                    }
                    return true;
                }
            }
        } else {
            animate(x, y, building);
        }
        return true;
    }

    public static void refreshPanel(Component panel) {
        Component items = (Component) panel.slots[4];
        Component first = (Component) objectAt(3, items);
        Component second = (Component) objectAt(4, items);
        setFrame((byte) getCounter(8, panel), first);
        setFrame((byte) getCounter(6, panel), second);
        Component style = new Component(191);
        applyStyle((Component) panel.slots[7], style);
        // Every type except 127 takes its label from attribute 9 and shows it in slot 10. Type 127
        // uses attribute 7 and writes into item 6. In both cases findItem is tried first, with the
        // strings list as the fallback.
        if (panel.kind != 127) {
            Component strings = (Component) panel.slots[4];
            objectAt(2, strings);
            Component label = findItem(getCounter(9, panel), panel);
            if (label == null) {
                label = (Component) objectAt(getCounter(9, panel), strings);
            }
            setText((Component) panel.slots[10], label, true, (Component) panel.slots[13]);
        } else {
            Component strings = (Component) panel.slots[4];
            Component label = findItem(getCounter(7, panel), panel);
            if (label == null) {
                label = (Component) objectAt(getCounter(7, panel), strings);
            }
            setText((Component) objectAt(6, (Component) panel.slots[4]), label, false, new Component(199));
        }
        updateButtons(panel);
    }

/**
 * Holds the engine's shared static state and the routines that act on Node trees. Each boolean
 * flag below, when set, makes the methods that test it return at once.
 */






















    /**
     * Moves g by the image's offset, draws the image's children clipped to the overlap of both
     * rectangles, then undoes the move. Line 95 must mirror line 54, or every later draw on g
     * stays shifted.
     */
    public static void paintClipped(Component g, Component image) {
        short offsetX = (short) (image.state - readField(3, image));
        short offsetY = (short) (image.mode - readField(4, image));

        moveBy(offsetX, offsetY, g);

        if (readField(1, image) != 0) {
            // Set the clipping region
            short x = (short) (g.state - getShortF(g));
            short y = (short) (g.mode - getShortE(g));
            short width = readField(0, g);
            short height = g.stage;

            short imageX = readField(3, image);
            short imageY = readField(4, image);
            short imageWidth = readField(0, image);
            short imageHeight = image.stage;

            int imageRight;
            int imageBottom;
            int right;
            int bottom;

            right = x + width;
            imageRight = imageX + imageWidth;
            bottom = y + height;
            imageBottom = imageY + imageHeight;

            // Clip
            short clipX = x > imageX ? x : imageX;
            short clipY = y > imageY ? y : imageY;
            // The overlap runs from the larger left edge to the smaller right edge. For g at x=10
            // with width 50 (right edge 60) and image at x=40 with width 40 (right edge 80), the
            // clip starts at 40 and is 20 wide.
            short clipWidth = (short) ((right < imageRight ? right : imageRight) - clipX);
            short clipHeight = (short) ((bottom < imageBottom ? bottom : imageBottom) - clipY);

            // When the rectangles do not overlap, the children are not drawn at all.
            if (clipWidth > 0 && clipHeight > 0) {
                setClip(clipX, clipY, clipWidth, clipHeight, g);
                drawContents(g, image);

                // Puts the clip back to g's own rectangle so drawing after this call is not
                // limited to the image's area.
                setClip(x, y, width, height, g);
            }
        }
        else {
            drawContents(g, image);
        }

        moveBy((short) -offsetX, (short) -offsetY, g);
    }

    /**
     * Writes value into up to limit randomly chosen active entries whose alias is not already skipAlias. limit is
     * capped at the entry count minus the entries that already match.
     */
    private static void removeMatching(byte value, int limit, byte skipAlias, Component groups) {
        Component node;
        int i;
        int j;
        int num;
        int k;
        short idx;

        if (updatingGroups) {
            return;
        }

        node = groups;

        // Count the entries of the groups
        i = countItems((byte) 0, node);
        num = i;

        j = 0;

        if (!updatingGroups) {
            int rows = 3;
            int cols;
            // Count the entries whose alias already matches skipAlias
            for (int r = 0; r < rows; r++) {
                cols = ((short[]) node.slots[5])[r];

                for (int c = 0; c < cols; c++) {
                    Component entry = ((Component[][]) node.slots[4])[r][c];
                    Component physical = (Component) entry.slots[4];

                    if (lookupAlias(entry.state, physical) == skipAlias)
                        j++;
                }
            }
        }

        i -= j;

        if (limit > i) {
            limit = i;
        }

        // Candidate indices. A drawn index is removed by shifting the tail left, so the same index
        // is never drawn twice.
        int list[] = new int[num];
        for (i = 0; i < num; i++) {
            list[i] = i;
        }

        for (i = 0; i < limit; i++) {
            // Keeps drawing until one write succeeds (j becomes 1) or no candidates remain. num
            // drops on every draw, including the successful one.
            for (j = 0; j == 0 && num > 0; num--) {
                // Draws a position among the num candidates still in the list.
                k = (int) nextRandom((short) 0, (short) (num - 1));

                idx = (short) k;
                node = groupEntryAt(idx, groups);
                if (isWorking(node) && lookupAlias(node.state, (Component) node.slots[4]) != skipAlias) {
                    writeSlot(value, list[k], groups);
                    j = 1;
                }

                for (int l = k; l < num - 1; l++) {
                    list[l] = list[l + 1];
                }

                list[num - 1] = -1;
            }

        }
    }

    /**
     * Stops whatever is playing, then plays the track that code selects. Codes 0 to 2 all map to
     * track 0, and code 7 maps to track 9.
     */
    public static void queueSound(byte code, boolean stopCurrent, boolean byteSwap, Component holder) {
        if (updatingOther)
            return;

        if (!isSoundEnabled(holder))
            return;

        stop(holder);
        Component sounds = (Component) holder.slots[1];

        int track = -1;

        switch (code) {
            case 0:
                track = 0;
                break;
            case 1:
                track = 0;
                break;
            case 2:
                track = 0;
                break;
            case 3:
                track = 1;
                break;
            case 4:
                track = 2;
                break;
            case 5:
                track = 3;
                break;
            case 6:
                track = 4;
                break;
            case 7:
                track = 9;
                break;
            case 8:
                track = 5;
                break;
            case 9:
                track = 6;
                break;
            case 10:
                track = 7;
                break;
            case 11:
                track = 8;
                break;
        }

        Component bank = null;

        // Bank choice: code 0 uses bank 1, code 1 uses bank 2, and codes 2 to 11 use bank 0. Any
        // other code leaves bank null and track at -1.
        if (code >= 0 && code < 1) {
            bank = (Component) ((Component) sounds.slots[1]).slots[1];
        }
        else if (code >= 1 && code < 2) {
            bank = (Component) ((Component) sounds.slots[2]).slots[1];
        }
        else if (code >= 2 && code < 12) {
            bank = (Component) ((Component) sounds.slots[0]).slots[1];
        }

        BitStream sound = (BitStream) objectAt(track, bank);
        processContext(sound, holder);
    }

    /**
     * Replaces n bytes of the target string at offset with the whole zero-terminated string from
     * source. The target shrinks or grows to fit.
     */
    public static void copyBytes(int offset, Component source, int n, Component target) {
        Component sourceText = source;
        Component targetText = target;

        int sourceLength = cStringLength((byte[]) sourceText.slots[0]);

        if (sourceLength < n) {
            int i;

            // Copy through the string
            for (i = 0; i < sourceLength; i++)
                ((byte[]) targetText.slots[0])[offset + i] = ((byte[]) sourceText.slots[0])[i];

            // Shift the rest of the target string left over the unused space
            int pad = n - sourceLength;
            // With n=5 and a 3-byte source, pad is 2, so the bytes from offset+5 onward move to offset+3.
            i = offset + sourceLength;
            do {
                ((byte[]) targetText.slots[0])[i] = ((byte[]) targetText.slots[0])[i + pad];
            } while (((byte[]) targetText.slots[0])[i++] != 0);
        }
        else {
            // Copy the first n characters
            for (int i = 0; i < n; i++)
                ((byte[]) targetText.slots[0])[offset + i] = ((byte[]) sourceText.slots[0])[i];

            // Insert the remaining characters
            for (int i = n; i < sourceLength; i++)
                insertByte(offset + i, ((byte[]) sourceText.slots[0])[i], targetText);
        }
    }

    /**
     * Records sound as queued even when it is already the loaded player. The swap itself
     * happens under the workspace lock.
     */
    public static void assignPlayer(BitStream sound, Component holder) {
        if (updatingOther)
            return;

        BitStream record = (BitStream) holder.slots[0];
        record.queued = sound;

        Component channel = record.channel;

        Component clip = null;
        if (sound != null) {
            clip = sound.entry;
        }

        synchronized (getSoundNode()) {
            if (channel.slots[0] != null) {
                if (isLocked(channel) || isEnabled(channel)) {
                    stopPlayback(channel);
                }

                // Keep the current player if it is already loaded
                if (((Component) channel.slots[0]) == clip &&
                    (((Player) ((Component) channel.slots[0]).slots[2]) != null)) {
                    return;
                }

                // Release the previous player unless its state is 300
                if (playerState((Component) channel.slots[0]) != 300) {
                    closeResources((Component) channel.slots[0]);
                }
            }

            // Apply new player
            channel.slots[0] = clip;
            if (channel.slots[0] != null) {
                // A player is created only if this Node has none yet. An existing one is reused.
                if (((Player) (clip.slots[2])) == null) {
                    startPlayback((Component) channel.slots[0]);
                }

                // Copies the channel's flag and mode onto the newly attached player.
                setPlaying(channel.phase != 0, channel);
                setMode(channel.mode, channel);
            }
        }
    }

    // The channel's flag onto the player of the clip on it: on starts it (state 1, which isEnabled
    // reads), off leaves it stopped.
    public static void setPlaying(boolean on, Component channel) {
        Player player = (Player) ((Component) channel.slots[0]).slots[2];
        channel.state = 0;
        if (on && player != null) {
            try {
                player.start();
                channel.state = 1;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Field 5 picks the axis: nonzero means vertical (y), zero means horizontal (x). The release
     * and clamp at the end run even when there are no children.
     */
    public static void arrangeObjects(Component list) {
        int overflow = 0;

        if (getBucket(1, list) > 0) {
            Component linked = getLinkedNode(list);
            Component visible = findVisibleChild(list);
            Component content = (Component) list.slots[9];

            // Does the content overflow the container
            if (readField(5, list) != 0) {
                if ((lastIndex(visible) - getShortC(linked)) > getShortG(content)) {
                    overflow = 1;
                }
            }
            else if ((firstIndex(visible) - getLevel2Safe(linked)) > getShortD(content)) {
                overflow = 1;
            }

            int xOffset = readField(3, content);
            int yOffset = readField(4, content);

            // Centring applies only when field 6 is set and the content does not overflow.
            // Otherwise the offset aligns to the linked node's start.
            if (readField(6, list) != 0 && overflow == 0) {
                int extra = 0;

                // Calculate the x,y offset to put the object in the middle of
                // the display
                if (readField(5, list) != 0) {
                    // Spare room is the container size minus the content span. If the container is
                    // 100 and the span 60, extra is 40 and the offset becomes -20, which centres
                    // the content.
                    extra = getShortG(content) + getShortC(linked) - lastIndex(visible);
                    yOffset = (short) ((-extra) / 2);
                }
                else {
                    extra = getShortD(content) + getLevel2Safe(linked) - firstIndex(visible);
                    xOffset = (short) ((-(extra)) / 2);
                }
            }
            else if (readField(5, list) != 0) {
                yOffset = getShortC(linked);
            }
            else {
                xOffset = getLevel2Safe(linked);
            }

            // Commit the offset
            setShortSlot(3, (short) xOffset, content);
            setShortSlot(4, (short) yOffset, content);

            requestRepaint(true, currentRoot());
        }

        releaseChildNode(list);
        clampScroll(list);
    }

    public static void loadSprites(Component sprite, int spriteType, Component world) {
        if (updatingInfoPanel)
            return;

        Component table = getChild2(getChild16(currentRoot()));

        Component colorTable = (Component) world.slots[20];
        Component list = (Component) currentRoot().slots[6];

        // Membership is read before the table is cleared, so the highlight can be restored
        // afterwards.
        boolean highlighted = containsNode(list, colorTable);

        // Assign the new sprites
        clearEntries(world);
        setIntValue(2, childCount(sprite), world);

        // Add objects to the display object list
        int i;
        int k = getIntValue(2, world);
        // Sized from the count just stored by setIntValue, one entry per sprite code.
        world.slots[27] = new Component[k];
        for (i = 0; i < k; i++)
            ((Component[]) world.slots[27])[i] = new Component((Component) objectAt(((short[]) sprite.slots[1])[i], table), 78);

        // Update the world and table
        setArrayAndTarget((Component[]) world.slots[27], k, (Component) world.slots[20], 16, (Component) world.slots[21]);

        switchTo(spriteType, false, (Component) world.slots[20]);
        setWidgetEnabled(true, (Component) world.slots[20]);

        if (highlighted)
            arrangeObjects((Component) world.slots[20]);
    }

    /**
     * Products are 16.16 fixed point, hence the shift by 16. Type 0 is clamped to 0..500, type 1
     * to plus or minus 100 times type 0, and any other type to 0..type 0.
     */
    private static int computeClampedValue(byte type, Component world) {
        if (updatingPopulation)
            return 0;

        int result;
        int min;
        int max;

        if (type == 0) {
            // Example: with a factor of 32768 (0.5) and a base of 300, the product is 150, and
            // adding the level value gives 450.
            result = ((int[]) world.slots[2])[type] * ((int[]) world.slots[3])[0] >> 16;
            min = 0;
            max = 500;
        }
        else if (type == 1) {
            result = ((int[]) world.slots[2])[type] * (getCounter(7, world) * 200) >> 16;
            min = -100 * computeClampedValue((byte) 0, world);
            max = 100 * computeClampedValue((byte) 0, world);
        }
        else {
            result = ((int[]) world.slots[2])[type] * getCounter(7, world) >> 16;
            min = 0;
            max = computeClampedValue((byte) 0, world);
        }

        // Get level value
        result = result + ((int[]) world.slots[3])[type];

        // Apply min and max points
        result = (result < min) ? min : result;
        result = (result > max) ? max : result;

        return result;
    }

    /**
     * Returns false if an object blocks (x, y). Flag-8 objects block at their main position, and
     * at their second position only while animating. With includePolice, flag-8 objects whose byte
     * 1 is over 40 are skipped.
     */
    public static boolean isPositionFree(int x, int y, boolean includeFire, boolean includePolice, Component world) {
        // Loop through the obstacles
        int i = 0;
        for (i = 0; i < getCounter(1, world); i++) {
            Component item1;
            Component item;

            // Grab the object
            item = ((Component[]) world.slots[3])[i];

            if (isFlagged((byte) 8, item)) {
                item1 = item;
                if ((getX(item1) == x && getY(item1) == y)
                    || (hasAnimation(item) && readField(3, item1) == x && readField(4, item1) == y)) {
                    if (includePolice &&
                        readByteAt(1, item1) > 40)
                        continue;
                    return false;
                }
            }
            else if (includeFire && hasAnimation(item)
                     && isFlagged((byte) 10, item)) {
                Component item2 = item;

                if (((getX(item2) == x && getY(item2) == y)
                     || (readField(3, item2) == x && readField(4, item2) == y))
                    && getSlotCode((Component) item.slots[4]) != 0
                    && getSlotCode((Component) item.slots[4]) != 3) {
                    return false;
                }
            }
        }

        // Is a valid position
        return true;
    }

    /**
     * Kind 64 writes its record into child 1 of the tail list, and other kinds their slot-3 record
     * into child 2. Any slot-5 chain is refreshed first, so earlier records are written before this one.
     */
    public static void refreshEntity(Component node) {
        if (node.kind != 64) {
            if (updatingSession)
                return;

            Component head = (Component) currentRoot().slots[10];
            Component tail = (Component) head.slots[1];

            if (isHandled(node)) {
                // Grab the current list position
                Component chain = (Component) node.slots[5];
                if (chain != null)
                    refreshEntity(chain);

                Component value;
                if ((Component) node.slots[3] != null) {
                    if (hasChild(chain) && isPhaseNot2(getChild(chain)))
                        return;

                    // Write the slot-3 record into stream 2 of the list, and then mark it
                    value = getChild(2, tail);

                    writeRecord(value, (Component) node.slots[3]);
                    markChanged(true, value);
                }
            }
            return;
        }
        else {
            if (updatingMarkers)
                return;

            // Write the node's record into stream 1 of the list, and then mark it
            Component value = getChild(1, (Component) ((Component) currentRoot().slots[10]).slots[1]);

            writeRecord(value, node);
            markChanged(true, value);
        }
    }

    private static void applyCommand(byte type, int value, Component player) {
        if (updatingCity)
            return;

        switch (type) {
            case 0:
                advanceTime(20000, false, player);
                break;
            case 1:
            case 2: {
                int slot;
                int shift;
                // value packs two digits: the tens give the slot, and the units times 5 give the
                // shift. For 37 that is slot 3 and shift 35, negated for type 2. Slots 5 and up go
                // to the level node as slot minus 5.
                slot = value / 10;
                shift = (value % 10) * 5;

                if (type == 2)
                    shift = -shift;

                if (slot < 5) {
                    if (shift != 0)
                        adjustStat((byte) slot, shift, (Component) player.slots[1]);
                    else
                        setSlotByte((byte) slot, (Component) player.slots[1]);
                }
                else {
                    slot -= 5;

                    Component level = societyOf(player);
                    if (shift != 0)
                        adjustStat((byte) slot, (int) (((long) (shift << 16) << 16) / 6553600), level);
                    else
                        setSlotByte((byte) slot, level);
                }
            }
                break;
            case 3: {
                Component remainder = (Component) player.slots[7];
                // Map 0..99 onto -100..100
                setCounter(1, -100 + (value * 200 + 49) / 99, remainder);
            }
                break;
        }
    }

    public static void updateButtons(Component panel) {
        Component next = findChildByType(getChild16(currentRoot()));
        Component next2 = !updatingCity ? (Component) next.slots[5] : null;

        boolean moveReserved = ((Component) next2.slots[2] != null) &&
                               !isReady2(next) && isReadyFlag(next);

        if (readField(7, panel) != 0 &&
            (!isAllowed((Component) panel.slots[16]) || moveReserved)) {
            if (!isAllowed((Component) panel.slots[16]) && moveReserved)
                setWidgetEnabled(true, (Component) panel.slots[16]);
        }
        else {
            if ((Component) panel.slots[16] != null)
                setWidgetEnabled(false, (Component) panel.slots[16]);
        }
    }

    /**
     * Scans row 0 cyclically from a random column. The result is the first needy entry with code
     * 0, or else the last needy entry scanned. The chosen entry's counter 1 goes up by one.
     */
    public static Component findNeediestObject(Component groups) {
        if (updatingGroups)
            return null;

        Component result = null;
        short[] groupSizes = (short[]) groups.slots[5];
        short idx = 0;
        int k;

        Component needy = null;

        // Start from a random entry
        if (groupSizes[0] > 0) {
            k = (int) nextRandom((short) 0, (short) (groupSizes[0] - 1));
            idx = (short) k;
        }

        // Check for a needy object
        for (int i = 0; i < groupSizes[0]; i++) {
            // Grab the table of logical objects
            Component[][] table = (Component[][]) groups.slots[4];

            int j = (i + idx);
            int column = j % groupSizes[0];
            Component candidate = table[0][column];

            byte code = getKindCode(candidate);
            int remainder = isWorking(candidate) ?
                            computeHeight(candidate) - getSlotValue(candidate) : 0;

            // Inactive entries count as having no need, so they are skipped.
            if (remainder <= 0) {
                continue;
            }

            needy = candidate;

            if (code == 0)
                break;
        }

        result = needy;

        if (result != null) {
            setIntSlot2(1, getSlotValue(result) + 1, result);
        }

        return (result);
    }

    public static void resetObject(Component world) {
        switch (world.kind) {
            case 64: {
                if (updatingMarkers)
                    return;

                clearCounts(world);

                // Reset the state bits
                int i;
                for (i = 0; i < 8; i++)
                    ((boolean[]) world.slots[0])[i] = false;

                world.phase = 0;
                refreshEntity(world);
                break;
            }
            case 152:
                setLevelCounter(readField(7, world), world);
                switchTo(readField(8, world), world);
                initTimer(1000, world);
                break;
            case 134:
                // Clear the bits
                for (int i = 0; i < ((boolean[]) world.slots[0]).length; i++)
                    ((boolean[]) world.slots[0])[i] = false;

                world.phase = 1;
                world.stage = (short) 10;
                break;
            default:
                synchronized (getSoundNode()) {
                    world.state = 0;
                    resetNode((Component) world.slots[0]);
                    // Reset the display mode
                    setMode(world.mode, world);
                    // Reset the active layers
                    setFlag(world.phase != 0, world);
                    break;
                }
        }

    }

    public static byte readNextByte(Component reader) {
        switch (reader.kind) {
            case 25: {
                // Once position counter 2 reaches limit 4, the stream is rewound and block counter
                // 0 moves on before the next read.
                if (getCounter(2, reader) >= getCounter(4, reader)) {
                    resetIndex(reader);

                    setCounter(0, getCounter(0, reader) + 1, reader);
                    loadResource(getCounter(0, reader), reader);
                }

                byte[] buffer = (byte[]) reader.slots[1];
                int increment = 1;

                try {
                    int actual;
                    do {
                        // Fill the buffer from the stream
                        actual = ((InputStream) reader.slots[3]).read(buffer, 0, increment);

                        // Did we get the right number of bytes
                        if (actual >= increment)
                            break;
                        // The stream is dead
                        if (actual < 0) {
                            IOException e = new IOException();
                            throw (e);
                        }
                    } while (true);
                }
                catch (Exception ignored) {
                }

                // Increase the state
                setCounter(2, getCounter(2, reader) + 1, reader);
                // Return the byte
                return buffer[0];
            }
            case 65: {
                // Kind 65 reads through the node held in slot 2.
                reader = (Component) reader.slots[2];
                // Return the read result
                return readNextByte(reader);
            }
            // Kind 192 reads from the in-memory buffer at counter 2. Other kinds use counter 1.
            case 192: {
                byte[] buffer = (byte[]) reader.slots[1];
                int idx = getCounter(2, reader);

                // Increase the state
                setCounter(2, idx + 1, reader);
                // Return the Byte
                return buffer[idx];
            }
            default: {
                byte[] buffer = (byte[]) reader.slots[1];
                int idx = getCounter(1, reader);

                // Increase the state
                setCounter(1, idx + 1, reader);
                // Return the Byte
                return buffer[idx];
            }
        }
    }

    public static void initWorld(Component body) {
        resetAll(body);

        setShortSlot(2, (short) -1, body);
        short[] physicsState = new short[26];
        body.slots[9] = physicsState;

        setShortSlot(10, (short) 0, body);
        setShortSlot(6, (short) 1, body);
        setIntSlot(1, 0, body);
        setShortSlot(8, (short) 1, body);
        setShortSlot(9, (short) 0, body);

        Component physics = new Component(121);
        body.slots[8] = physics;

        // Registers body as the current world before it is positioned from the cursor bounds.
        currentNode.slots[1] = body;

        // The body refers to itself through slot 6.
        body.slots[6] = body;
        short[] bounds = (short[]) drawTarget.slots[1];
        initWithCoords(bounds[0],
                       bounds[1],
                       bounds[2],
                       bounds[3],
                       body);
        setKeyAlias(22, 6, body);
        setKeyAlias(23, 6, body);

        setKeyAlias(20, 5, body);
        setKeyAlias(24, 5, body);
        setKeyAlias(25, 6, body);

    }

    /**
     * Writes the scroll that brings item into view inside container. If container is not an
     * ancestor of item, the result is (0, 0).
     */
    public static void computeOffset(short offset[], Component item, boolean fallbackToTail,
    Component container) {
        int scrollX = 0, scrollY = 0;
        int sumX = 0;
        int sumY = 0;

        // Sum the offsets of the enclosing nodes up to the container
        Component ancestor = getParentNode(item);
        while (ancestor != null && ancestor != container) {
            sumX += getLevel2Safe(ancestor) - readField(3, ancestor);
            sumY += getShortC(ancestor) - readField(4, ancestor);
            ancestor = getParentNode(ancestor);
        }

        if (ancestor == null) {
            offset[0] = 0;
            offset[1] = 0;
            return;
        }

        // Determine the item coordinates
        int startX = sumX + getLevel2Safe(item) -
                       readField(3, container);
        int startY = sumY + getShortC(item) -
                       readField(4, container);
        // Positive pastEndX is how far item's end lies past the container's end. An item at 90
        // with width 30 in a container 100 wide gives 20.
        int pastEndX = startX + getShortD(item) -
                      readField(0, container);
        int pastEndY = startY + getShortG(item) -
                       container.stage;

        // Does the item exceed the container
        boolean xOverflow = getShortD(item) > readField(0, container);
        boolean yOverflow = getShortG(item) >
                                 container.stage;

        if (xOverflow) {
            // An item larger than the container aligns to its end when fallbackToTail is set, and
            // to its start otherwise.
            scrollX = fallbackToTail ? pastEndX : startX;
        }
        else {
            // Scroll just enough to bring the offscreen end into view
            if (startX < 0)
                scrollX = startX;
            if (pastEndX > 0)
                scrollX = pastEndX;
        }

        if (yOverflow) {
            scrollY = fallbackToTail ? pastEndY : startY;
        }
        else {
            // Scroll just enough to bring the offscreen end into view
            if (startY < 0)
                scrollY = startY;
            if (pastEndY > 0)
                scrollY = pastEndY;
        }

        offset[0] = (short) scrollX;
        offset[1] = (short) scrollY;

    }

    public static void updateConnection(int comp, Component list) {
        if (list.kind != 238)
            return;

        // Each comp uses a pair of entries starting at 4. A byte value of 3 selects entries 10 and
        // 11.
        int pairStart = 4 + 2 * readByteAt(comp, list);

        // Get the list to update
        int first = pairStart;
        int second = first + 1;
        attachChild((Component) objectAt(first,
                                (Component) list.slots[4]),
                               (Component) ((Component) list.slots[15]).slots[4]);

        if (readShort(0, list) != 0) {
            attachChild(
                (Component) objectAt(second,
                            (Component) list.slots[4]),
                (Component) ((Component) list.slots[15]).slots[3]);

            setIntSlot2(-96, (Component) ((Component) list.slots[15]).slots[3]);
        }
    }

    // The language list's rows (kind 238, rewriteNode): a row a language of the settings (root
    // slot 19), named by its left soft-key label (pack entry 4 + 2 row, as updateConnection reads
    // them), in the list's text box (slot 13), whose selection the arrows move (scrollsList).
    public static void listLanguages(Component list) {
        int count = ((byte[]) ((Component) currentRoot().slots[19]).slots[0]).length;
        Component[] rows = new Component[count];
        for (int i = 0; i < count; i++) {
            rows[i] = new Component((Component) objectAt(4 + 2 * i, (Component) list.slots[4]), 78);
        }
        setArrayAndTarget(rows, count, null, 0, (Component) list.slots[13]);
    }

    // Fire on the language list (kind 238, tryHandle) sets the selected row's language and marks
    // the settings record (fetchNode) as the digit code does (processEvent kind 90); the list
    // closes (-96) onto the screens linked after it.
    public static boolean chooseLanguage(int key, Component list) {
        if (key != 5) return false;
        setMode(((byte[]) ((Component) currentRoot().slots[19]).slots[0])[getCounter(0, (Component) list.slots[13])], (Component) currentRoot().slots[19]);
        Component settings = fetchNode(currentRoot());
        settings.stage = 1;
        settings.phase = 1;
        sendCommand(-96, list);
        return true;
    }

    /**
     * When the city has no children, the entry tagged -18 is moved to the end of list 7, and the
     * others shift up by one.
     */
    public static void removeObject(Component menu) {
        if (getMoreGamesMode(midlet) == 0) {
            Component list = (Component) menu.slots[7];
            Component list2 = (Component) menu.slots[7];

            // Find the entry tagged -18
            int k = getBucket(1, list2);
            int i = 0;
            while (true) {
                if (i >= k) {
                    i = -1;
                    break;
                }
                if ((byte) readField(8, getItemAt(i, list2)) == -18)
                    break;
                i++;
            }

            // Move that entry to the end of the list
            k = getBucket(1, list);
            Component entry = getItemAt(i, list);

            setVisible(false, entry);
            setWidgetEnabled(false, entry);

            for (; i < k - 1; i++)
                setItemAt(i, getItemAt(i + 1, list), list);

            setItemAt(k - 1, entry, list);
        }

        short nCode = readShort(0, menu);
        setPairs((Component) menu.slots[7], 7, 14,
                      nCode != 0);

        wrapEntries(menu);
    }

    // The menu's texts are its entries' text boxes (kind 147: slot 5); each is wrapped.
    public static void wrapEntries(Component menu) {
        Component list = (Component) menu.slots[7];
        for (int i = 0; i < getBucket(1, list); i++) {
            Component box = (Component) getItemAt(i, list).slots[5];
            if (box != null && box.kind == 22) {
                wrapText(box);
            }
        }
    }

    /**
     * Returns 2 when no eligible object is at (x, y). Otherwise it removes the object and returns
     * 1 if its cell value is 4 or more, else 0.
     */
    public static int removeObjectAt(int x, int y, Component region) {
        // Is there an obstacle in the new coordinates
        Component obstacle = findAt(x, y,
                                      (getLayerIndex((Component) region.slots[2])));
        if (obstacle == null
            || getKindCode(obstacle) != 1 ||
            isSeparator(obstacle)
            || isTarget(obstacle))

            return 2;

        if (getMode(obstacle) != 1) {
            // Place the item in the objects
            Component object = (Component) region.slots[1];
            putAt(obstacle,
                               readMax(obstacle), object);
        }

        // Stats are subtracted before removal, while the object is still on the grid.
        for (int i = 0; i < 5; i++) {
            Component layer = getLayer(region);
            adjustStat((byte) i, -computeIndex((byte) i, obstacle), layer);
        }

        int result = getExtent(obstacle) >= 4 ? 1 : 0;

        // Remove the object from the grid
        removeFrom(obstacle, (getLayerIndex((Component) region.slots[2])));

        Component value = getLayer2(region);
        int count = -getOffsetCode(obstacle);
        setCounter(1, getCounter(1, value) + count, value);

        return result;
    }

    public static void attachChild(Component item, Component box) {
        // Kind 141 wraps the item in a new Node and attaches it to the parent, but only if it is
        // not already inside. The Node itself is left unchanged.
        if (box.kind == 141) {
            if (!isInside((Component) ((Component) box.slots[2]).slots[4], item)) {
                Component parent = (Component) box.slots[2];
                attachChild(new Component(item, 78),
                                  parent);
                refreshChildren((Component) box.slots[1]);
            }
            return;
        }

        box.slots[4] = item;
        refreshLayout(box);

        if (readField(1, box) == 0) {
            setFlagSet(true, box);
        }

        short selection;
        if (0 >= readField(4, box) && readField(4, box) > 0) {
            selection = (short) (readField(4, box) - 1);
        }
        else {
            selection = 0;
        }

        setShortSlot(3, selection, box);

        requestRepaint(true, currentRoot());
    }



    public static void updateLayout(boolean apply, Component card) {
        if (card.kind != 64) {
            if (updatingCity) {
                return;
            }
            Component created = new Component(ownerOf(card), getLinkedNode((Component) card.slots[6]), 16);
            card.slots[4] = created;
            register((Component) card.slots[4]);
            if (!apply) {
                register((Component) card.slots[1]);
                setState((byte) 0, card);
                if (isActive(statusOf((Component) card.slots[6]))) {
                    setState((byte) 2, card);
                }
            }
            return;
        }
        if (updatingMarkers) {
            return;
        }
        // The card is closed and flushed before its selection, preview and markers are cleared,
        // and the owner is made visible before the view opens.
        if (isActive(card) && apply) {
            closeView(card);
            flush();
            setMarker(null, card);
            clearPreview(card);
            clearModel(card);
            Component view = viewOf(cityOf(currentRoot()));
            Component owner = ownerOf(view);
            setVisible(true, owner);
            refresh(owner);
            open(view);
        }
    }

    /**
     * Kind 208 forwards to slot 19, and kind 3 attaches or detaches its first entry. Other kinds
     * repaint only when the mode actually changes.
     */
    public static void setActive(boolean active, Component card) {
        short kind = card.kind;
        if (kind != 3) {
            if (kind != 208) {
                if (card.phase != (active ? 1 : 0)) {
                    card.phase = (short) (active ? 1 : 0);
                    if (card.kind == 22 && isOn(card) && getShort(1, card) != 0) {
                        requestRepaint(true, currentRoot());
                    }
                    requestRepaint(true, currentRoot());
                }
                return;
            }
            setActive(active, (Component) card.slots[19]);
            return;
        }
        Component entry = (Component) objectAt(0, (Component) ((Component) card.slots[0]).slots[1]);
        if (active) {
            setParent(currentRoot(), entry);
        } else {
            setParent(null, entry);
        }
        card.phase = (short) (active ? 1 : 0);
    }

    // Picks a random free entry of the first group, starting at a random offset.
    private static Component pickFromFirstGroup(boolean includeCategoryTwo, Component group) {
        if (updatingGroups) {
            return null;
        }
        // An empty group keeps offset 0, skips the loop and returns null. Otherwise the scan
        // starts at a random index from 0 to count-1 and wraps with the modulo, so every entry is
        // tried once.
        short offset = 0;
        if (((short[]) group.slots[5])[1] > 0) {
            offset = nextRandom((short) 0, (short) (((short[]) group.slots[5])[1] - 1));
        }
        for (int index = 0; index < ((short[]) group.slots[5])[1]; index++) {
            Component candidate = ((Component[][]) group.slots[4])[1][(index + offset) % ((short[]) group.slots[5])[1]];
            if (((short[]) candidate.slots[6])[0] == 0 && isWorking(candidate) && (includeCategoryTwo || 2 != categoryOf(candidate)) && getSlotValue(candidate) < computeHeight(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A length of 0 draws nothing. A negative length draws from start through the count given by
     * lengthOf minus start. x advances glyph by glyph from the values in each 8-short frame
     * record.
     */
    public static void drawText(Component target, Component text, short x, short y, int start, int length, BitStream font) {
        BitStream charTable = font.charTable;
        Slot sprites = font.sprites;
        int remaining = length;
        if (length == 0) {
            return;
        }
        if (length < 0) {
            remaining = cStringLength((byte[]) text.slots[0]) - start;
        }
        int position = start;
        int first = 1;
        // remaining counts every character read, including the undrawn control characters, so a
        // skipped character still uses up the length.
        do {
            int current = position;
            position++;
            byte ch = ((byte[]) text.slots[0])[current];
            // Line breaks and control characters are not drawn
            if (ch != 10 && ch != 13 && ch != 31 && ch != 29) {
                int glyph = glyphIndex(ch, charTable);
                // Glyph 255 has no entry in the character table; it is skipped without moving x.
                if (glyph != 255) {
                    short drawX = x;
                    short[] frames = sprites.values;
                    int base = glyph << 3;
                    // Only the first drawn glyph is pulled left by its entry 4, which cancels that
                    // offset, so the text starts exactly at x. With offset 2, entry 6 = 5 and x =
                    // 10, it draws at 8 and the next glyph starts at 15. Later glyphs draw at x
                    // and advance by entry 6 plus entry 4.
                    if (first != 0) {
                        drawX = (short) (x - frames[base + 4]);
                    }
                    drawSprite(glyph, target, drawX, y, frames[base + 6], frames[base + 7], false, false, sprites);
                    x = (short) (drawX + frames[base + 6] + frames[base + 4]);
                    first = 0;
                }
            }
        } while (--remaining != 0);
    }

    private static Component createLabel(int index, Component source) {
        if (source.kind != 74) {
            return null;
        }
        Component label = new Component(78);
        copyBytesTo((Component) objectAt(index, (Component) source.slots[4]), label);
        // 37 is '%', the placeholder that receives the inserted text
        int position = indexOfByte((byte) 37, 0, label);
        Component insert;
        if (hasLevel(cityOf(currentRoot()))) {
            // The inserted text depends on the city level: level 2 uses entry 29. A city without a
            // level uses entry 47.
            insert = (Component) objectAt(23 + levelOf(cityOf(currentRoot())) * 3, (Component) source.slots[4]);
        } else {
            insert = (Component) objectAt(47, (Component) source.slots[4]);
        }
        insertText(position, insert, 1, label);
        return label;
    }

    public static void releasePlayer(Component node) {
        if (node.kind != 66) {
            // Unlinking and closing happen under the system node lock, so the player is never
            // closed while still reachable from that list.
            synchronized (getSoundNode()) {
                unlink(node, (Component) getSoundNode().slots[0]);
                ((Player) node.slots[2]).close();
                node.slots[2] = null;
            }
            Runtime.getRuntime().gc();
            return;
        }
        // A kind 66 record is written back only when its low flag byte is set. The checksum covers
        // the bytes after the header up to the length at int 2, and int 1 is zeroed before the
        // checksum is set.
        if ((byte) node.stage != 0) {
            int sum = (int) crc32((byte[]) node.slots[1], headerSize(), getCounter(2, node) - headerSize());
            setCounter(1, 0, node);
            setChecksum(sum, node);
            storeRecord((Component) node.slots[3], (byte[]) node.slots[1], getCounter(2, node), true);
        }
        node.slots[1] = null;
        node.slots[3] = null;
    }

    public static Component pickFromSecondGroup(Component group) {
        if (updatingGroups) {
            return null;
        }
        Component found = null;
        short offset = 0;
        if (((short[]) group.slots[5])[2] > 0) {
            offset = nextRandom((short) 0, (short) (((short[]) group.slots[5])[2] - 1));
        }
        for (int index = 0; index < ((short[]) group.slots[5])[2] && found == null; index++) {
            Component candidate = ((Component[][]) group.slots[4])[2][(index + offset) % ((short[]) group.slots[5])[2]];
            int hasRoom;
            if (isWorking(candidate)) {
                if (computeHeight(candidate) > getSlotValue(candidate)) {
                    hasRoom = 1;
                } else {
                    hasRoom = 0;
                }
            } else {
                hasRoom = 0;
            }
            if (hasRoom != 0) {
                found = candidate;
            }
        }
        // Only the chosen candidate has its occupants bumped; a failed search changes nothing.
        if (found != null) {
            setIntSlot2(1, getSlotValue(found) + 1, found);
        }
        return found;
    }

    /**
     * Events are accepted only while the app is neither suspended nor exiting, but type 4 always
     * gets past that gate. Once the app is destroyed, every later event is dropped.
     */
    public static void queueEvent(int value, int type, simcitysocieties app) {
        if (!app.suspended && !app.exiting || type == 4) {
            if (app.destroyed) {
                return;
            }
            switch (type) {
                case 0:
                case 1:
                    // A pending key flag is consumed by the next type 0 or 1 event. A type 1
                    // arriving while lastEventType is non-zero is then swallowed: only
                    // lastEventType is updated and nothing is queued.
                    if (app.keyPending) {
                        app.keyPending = false;
                        if (type == 1 && app.lastEventType != 0) {
                            app.lastEventType = type;
                            return;
                        }
                    }
                    break;
                case 2:
                    app.suspended = true;
                    // Type 2 suspends the app, snapshots and saves state, makes sure rootNode slot
                    // 3 exists, then empties the queue by resetting eventCount before the suspend
                    // event itself is queued.
                    stopAll(getSoundNode());
                    app.savedState = snapshotRecords(getSoundNode());
                    saveState(getSoundNode());
                    if ((Component) currentNode.slots[3] == null) {
                        Component root = currentNode;
                        Component created = new Component(15);
                        root.slots[3] = created;
                    }
                    synchronized (app.eventQueue) {
                        app.eventCount = 0;
                        break;
                    }
                case 4:
                    setRunning(false, getSoundNode());
                    app.destroyed = true;
                    break;
                default:
                    break;
            }
            // Caps differ by type so input cannot fill the queue. Type 0 is refused at 5 entries,
            // other ordinary events at 6, and types 2 and 4 at 8, so eventQueue must hold at least
            // 8 entries.
            int accept = 1;
            synchronized (app.eventQueue) {
                switch (type) {
                    case 0:
                        if (app.eventCount >= 5) {
                            accept = 0;
                        }
                        break;
                    case 2:
                    case 4:
                        if (app.eventCount >= 8) {
                            accept = 0;
                        }
                        break;
                    default:
                        if (app.eventCount >= 6) {
                            accept = 0;
                        }
                        break;
                }
            }
            // A refused event is dropped and leaves lastEventType unchanged. The mask keeps a
            // negative value from sign-extending over the type bits: value -1 with type 2 packs to
            // 0x00000002FFFFFFFF.
            if (accept != 0) {
                app.lastEventType = type;
                // Value in the low 32 bits, event type above it
                app.eventQueue[app.eventCount++] = value & 0xffffffffL | (long) type << 32;
            }
            return;
        }
    }

    public static void reveal(boolean visible, int option, Component node) {
        short kind = node.kind;
        if (kind != 231) {
            if (kind != 179) {
                display(visible, option, node);
                return;
            }
            if (visible) {
                sendCommand((byte) 9, (Component) node.slots[1]);
            }
            display(visible, option, node);
            return;
        }
        display(visible, option, node);
        if (visible && (byte) node.mode >= 0 && (byte) node.mode <= 8) {
            setActive(false, (Component) node.slots[2]);
            setCounter(1, 1000, (Component) node.slots[3]);
            bindTarget((Component) node.slots[2], 0, (Component) node.slots[3]);
            startAnimation((Component) node.slots[3]);
        }
    }

    /**
     * Fills the four child areas in slot 2. The title strip is 22 high and inset 12 on each side
     * when flags are set; the button is 44 by 16, centred on the bottom edge, when mode is set.
     * Absent parts get zero size.
     */
    public static void layoutPanels(Component panel) {
        Component frame = (Component) panel.slots[1];
        short width = getWidth(frame);
        short height = (short) heightOf(frame);
        int titleX = 0;
        short titleWidth = 0;
        int titleHeight = 0;
        if (panel.stage != 0) {
            moveTo(getX(frame), getY(frame), frame);
            titleX = 12;
            titleWidth = (short) (width - 24);
            titleHeight = 22;
        }
        int buttonWidth = 0;
        int buttonHeight = 0;
        short buttonX = 0;
        short buttonY = 0;
        if (panel.phase != 0) {
            buttonWidth = 44;
            buttonHeight = 16;
            buttonX = (short) ((width - 44) / 2);
            buttonY = (short) (height - 16);
        }
        // Content starts halfway down the title strip and loses half of the title and button
        // heights. For height 100 with both parts present, contentY is 11 and contentHeight is 81.
        // Children 2 and 3 share the same bounds.
        short contentY = (short) (titleHeight / 2);
        short contentHeight = (short) (height - (titleHeight + buttonHeight) / 2);
        setBounds((short) titleX, (short) 0, titleWidth, (short) titleHeight, ((Component[]) panel.slots[2])[0]);
        setBounds(buttonX, buttonY, (short) buttonWidth, (short) buttonHeight, ((Component[]) panel.slots[2])[1]);
        setBounds((short) 0, contentY, width, contentHeight, ((Component[]) panel.slots[2])[2]);
        setBounds((short) 0, contentY, width, contentHeight, ((Component[]) panel.slots[2])[3]);
    }

    public static void drawTile(Component target, int column, int row, int offsetX, int offsetY, Component map) {
        // Isometric projection of the tile position
        int screenX = column * 16 - row * 7 - offsetX;
        // Each column step moves 16 right and 4 down; each row step moves 7 left and 14 down.
        // Column 2, row 1 with zero offsets lands at (25, 22).
        int screenY = column * 4 + row * 14 - offsetY;
        byte tile = cellValue(column, row, (Component) map.slots[6]);
        int group;
        switch (tileGroup(tile)) {
            case 0:
                group = 0;
                break;
            case 1:
                group = 1;
                break;
            case 2:
                group = 2;
                break;
            case 3:
                group = 3;
                break;
            case 4:
                group = 4;
                break;
            default:
                group = 6;
                break;
        }
        // The group number doubles as the sprite-sheet index. The frame is the tile code minus the
        // group's base code, so group 2 placeholders are drawn as frame 0.
        int sheetIndex = group;
        int frame;
        if (group == 0) {
            frame = tile - 0;
        } else if (2 == group) {
            byte base;
            if (isPlaceholder(tile)) {
                base = 28;
            } else {
                base = tile;
            }
            frame = base - 28;
        } else if (4 == group) {
            frame = tile - 43;
        } else if (1 == group) {
            frame = tile - 30;
        } else if (3 == group) {
            frame = tile - 31;
        } else {
            frame = -1;
        }
        // Tiles outside groups 0 to 4 get frame -1 and are not drawn at all.
        if (-1 != frame) {
            drawSprite(frame, target, (short) screenX, (short) screenY, (short) 0, (short) 0, false, false, ((Slot[]) map.slots[4])[sheetIndex]);
        }
    }

    // drawNode's form: while shown, frame `frame` of sheet `type` (the owner's slot 10) at screen x, y, as tryPlace draws it.
    public static void drawTile(Component target, byte frame, boolean shown, short type, short x, short y, Component owner) {
        if (shown) tryPlace(target, (byte) type, x, y, frame, owner);
    }

    /**
     * top is 101 minus the bubble height, and overflow is height minus text height minus 101. A
     * small overflow of 5 or less only shifts the bubble by half of it.
     */
    private static void updateBubble(Component panel) {
        if (updatingInfoPanel) {
            return;
        }
        Component label = (Component) panel.slots[12];
        Slot sheet = (Slot) label.slots[5];
        Component bubble = (Component) panel.slots[31];
        Component animation = (Component) panel.slots[30];
        short[] keyframes = (short[]) panel.slots[36];
        short textHeight = textHeight((Component) objectAt(0, label), sheet);
        short height = (short) heightOf(bubble);
        int overflow = height - textHeight - 101;
        short left = getX(bubble);
        short top = (short) (101 - height);
        stopAnimation(animation);
        // Text taller than the bubble scrolls down and back
        if (overflow > 5) {
            moveTo(left, top, bubble);
            // Example: overflow 8 gives distance 10 and duration 3000. The bubble holds at 0 until
            // 500, reaches 10 at 1500, holds until 2000 and returns to 0 at 3000. Times are stored
            // as shorts, so duration must stay within 32767, meaning distance up to 158.
            int distance = overflow + 2;
            int duration = distance * 200 + 1000;
            int[] origin = new int[2];
            origin[0] = 0;
            origin[1] = 0;
            int[] scrolled = new int[2];
            scrolled[0] = 0;
            scrolled[1] = distance;
            int[] end = new int[2];
            end[0] = 0;
            end[1] = 0;
            shiftBits(0, (short) 0, origin, keyframes);
            shiftBits(1, (short) 500, origin, keyframes);
            shiftBits(2, (short) (duration / 2), scrolled, keyframes);
            shiftBits(3, (short) (duration / 2 + 500), scrolled, keyframes);
            shiftBits(4, (short) duration, end, keyframes);
            keyframes[5] = (short) duration;
            startAnimation(animation);
            return;
        }
        moveTo(left, (short) (overflow / 2 + top), bubble);
    }

    public static void openDialog(Component dialog) {
        prepare(dialog);
        clearChildren((Component) dialog.slots[7]);
        Component pool = (Component) currentRoot().slots[15];
        Component entry = allocate(142, pool);
        Component texts = (Component) entry.slots[1];
        Component title = (Component) objectAt(getCounter(10, dialog), texts);
        dialog.slots[8] = title;
        Component body = (Component) objectAt(getCounter(7, dialog), texts);
        bindText((Component) dialog.slots[7], body, true, (Component) dialog.slots[9]);
        applyAt(entry, pool);
    }

    public static void detachAll(Component node) {
        if ((Component) node.slots[7] != null) {
            setOwner(null, (Component) node.slots[7]);
            node.slots[7] = null;
        }
        if ((Component) node.slots[6] != null) {
            setParent(null, (Component) node.slots[6]);
            node.slots[6] = null;
        }
        if ((Component) node.slots[5] != null) {
            for (int index = 0; index < getBucket(1, (Component) node.slots[5]); index++) {
                setParent(null, childAt(index, (Component) node.slots[5]));
            }
            setCounter(1, 0, (Component) node.slots[5]);
            node.slots[5] = null;
        }
    }

    public static void showBuildingStats(short buildingType, Component panel) {
        if (updatingInfoPanel) {
            return;
        }
        // The building catalog, as showBuildingInfo reads it (the session's table).
        Component catalog = getCatalog(getChild16(currentRoot()));
        if (hasAttribute(buildingType, (byte) 1, catalog) && isNegative(buildingType, catalog)) {
            showUnlockedIcon(styleOf(buildingType, catalog), panel);
        } else {
            showLockedIcon(styleOf(buildingType, catalog), panel);
        }
        setTitle(buildingType, panel);
        int row = 0;
        // Stat ids 7 to 11 are read, and only non-zero values take rows, packed from the top. Rows
        // left before 3 are filled with blank stat 6; if stats 1 and 4 are the only non-zero ones,
        // rows 0 and 1 show them and row 2 is blank.
        for (int stat = 0; stat < 5; stat++) {
            int value = tableValue(buildingType, 7 + (byte) stat, catalog);
            if (value != 0) {
                updateSprite(row++, (byte) stat, value, panel);
            }
        }
        for (; row < 3; row++) {
            updateSprite(row, (byte) 6, 0, panel);
        }
        relayout((Component) panel.slots[28]);
    }

    public static void disposeNode(Component node) {
        short kind = node.kind;
        if (kind != 11) {
            if (kind != 222) {
                if (kind != 52) {
                    if ((Component) node.slots[2] != null) {
                        destroy((Component) node.slots[2]);
                        node.slots[2] = null;
                    }
                    setCounter(1, 0, node);
                    return;
                }
                if ((Component) node.slots[2] != null) {
                    destroy((Component) node.slots[2]);
                    node.slots[2] = null;
                }
                setCounter(1, 0, node);
                return;
            }
            destroy((Component) node.slots[1]);
            setCounter(0, -101, node);
            return;
        }
        for (int index = 0; index < getCounter(0, node); index++) {
            disposeNode(((Component[]) node.slots[1])[index]);
        }
    }

    private static void closePanel(Component panel) {
        Component header = (Component) panel.slots[4];
        header.slots[0] = null;
        header.slots[2] = null;
        Component footer = (Component) panel.slots[3];
        footer.slots[0] = null;
        footer.slots[2] = null;
        if ((Component) panel.slots[7] != null) {
            setParent(null, (Component) panel.slots[7]);
        }
        Component pool = (Component) currentRoot().slots[15];
        applyAt((Component) panel.slots[2], pool);
        panel.slots[2] = null;
        panel.slots[7] = null;
        panel.phase = 0;
    }

    public static void updateCursorTarget(Component cursor) {
        Component map = (Component) cursor.slots[1];
        Component found = tileAt(getCounter(0, cursor), getCounter(1, cursor), map);
        cursor.slots[2] = found;
        int removed;
        // A target that is removed or hidden is treated as no target.
        if ((Component) cursor.slots[2] != null && isRemoved((Component) cursor.slots[2])) {
            removed = 1;
        } else {
            removed = 0;
        }
        if (removed != 0 || (Component) cursor.slots[2] != null && isHidden((Component) cursor.slots[2])) {
            cursor.slots[2] = null;
        }
    }

    public static void disposeView(Component view) {
        if ((Component) view.slots[5] != null) {
            cancel((Component) view.slots[5]);
        }
        if ((Component) view.slots[6] != null) {
            setParent(null, (Component) view.slots[6]);
            view.slots[6] = null;
        }
        Component root = currentRoot();
        for (int index = 0; index < getCounter(0, view); index++) {
            destroy(((Component[]) view.slots[2])[index]);
        }
        if ((Component) view.slots[4] != null) {
            applyAt((Component) view.slots[3], (Component) root.slots[15]);
            view.slots[3] = null;
            view.slots[4] = null;
        }
    }

    public static int countItems(Component node) {
        short kind = node.kind;
        if (kind != 203) {
            if (kind != 25) {
                if (kind != 192) {
                    int count;
                    if (isGroup(node)) {
                        Component profile = getProfile(currentRoot());
                        int amount;
                        if (updatingGroups) {
                            amount = 0;
                        } else {
                            Component economy = economyOf(cityOf(currentRoot()));
                            amount = amountOf(getShort(0, profile), economy);
                        }
                        count = amount;
                    } else if (isStack(node)) {
                        count = countOf((Component) node.slots[2]);
                    } else {
                        count = 1;
                    }
                    return count;
                }
                return 1 + getCounter(0, node);
            }
            return getCounter(1, node);
        }
        // Kind 203 counts 8 of its own plus the recursive count of each child. A group reads its
        // amount from the economy, or 0 while selection is disabled.
        int total = 8;
        for (int index = 0; index < getCounter(0, node); index++) {
            total += countItems(((Component[]) node.slots[2])[index]);
        }
        return total;
    }

    // Kind 94: the entries of its groups from row `first` to row 2 (group sizes in short[] slot 5).
    public static int countItems(byte first, Component groups) {
        int total = 0;
        for (int row = first; row < 3; row++) {
            total += ((short[]) groups.slots[5])[row];
        }
        return total;
    }

    public static void placeCursor(boolean snap, Component view) {
        if (updatingViewMap) {
            return;
        }
        int column = getX((Component) view.slots[18]) - 23;
        int row = rowOf((Component) view.slots[18]) - 13;
        int offsetX = -2;
        int offsetY = -17;
        Component target = (Component) view.slots[18];
        if (hasCounter(target) && (countOf((Component) target.slots[2]) & 1) == 0) {
            offsetX = 0;
            offsetY = -15;
        }
        Component cursor = (Component) view.slots[17];
        moveTo(column, row, 1, snap, cursor);
        moveTo((short) (projectX(column, row) - getScrollX(cursor) + offsetX), (short) (projectY(column, row) - getScrollY(cursor) + offsetY), (Component) view.slots[14]);
        requestRepaint(true, currentRoot());
    }

    /**
     * The list in city slot 7 is drawn first, so it lies beneath the entities. The selected entity
     * is left out only while its state is 1.
     */
    public static void drawAll(Component target, Component view) {
        Component city = (Component) view.slots[6];
        Component first;
        if (updatingTileMap) {
            first = null;
        } else {
            first = (Component) ((Component) city.slots[7]).slots[0];
        }
        for (Component entity = first; entity != null; entity = (Component) entity.slots[0]) {
            drawTile(target, entity, view);
        }
        Component entity = firstContent(city);
        Component selected = getChild2(selectionOf(city));
        for (; entity != null; entity = (Component) entity.slots[0]) {
            if (entity == selected) {
                int skip;
                if (stateOf(entity) == 1) {
                    skip = 1;
                } else {
                    skip = 0;
                }
                if (skip != 0) {
                    continue;
                }
            }
            drawTile(target, entity, view);
        }
    }

    /**
     * Detection runs only while the stored language is 0, and its result is stored so later calls
     * skip it. "menu" maps to 2 and an unlisted code maps to 1.
     */
    public static byte detectLanguage(Component resource) {
        Component root = currentRoot();
        byte[] data = (byte[]) resource.slots[0];
        if ((byte) getShort(10, root) == 0) {
            String locale = new String(readField(data, 5, midlet));
            byte detected;
            if (locale.equals("menu")) {
                detected = 2;
            } else {
                String lower = locale.toLowerCase();
                // Each code takes three characters in the list
                int position = new String("en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru").indexOf(lower);
                if (position == -1) {
                    detected = 1;
                } else {
                    // Codes sit every three characters, so "fr" at index 6 yields 3 + 2 = 5.
                    detected = (byte) (3 + position / 3);
                }
            }
            setShortSlot(10, (short) detected, root);
        }
        // Language 1, or any language the resource has no index for, falls back to 2.
        byte language = (byte) getShort(10, root);
        byte result = language;
        if (language != 1) {
            int supported;
            if (languageIndex(language, resource) != -1) {
                supported = 1;
            } else {
                supported = 0;
            }
            if (supported != 0) {
                return result;
            }
        }
        result = 2;
        return result;
    }

    public static void selectOption(int option, Component menu) {
        Component panel = getParentNode(menu);
        Component list = (Component) panel.slots[12];
        setSelection(((Component[]) panel.slots[13])[option], getCounter(0, list), list);
        startAnimation((Component) panel.slots[14]);
        setCounter(1, 300, (Component) menu.slots[4]);
        bindTarget((Component) menu.slots[2], 0, (Component) menu.slots[4]);
        startAnimation((Component) menu.slots[4]);
        setCounter(2, option, menu);
        setShortSlot(0, (short) 1, menu);
    }

    public static void setToolbarActive(boolean active, Component screen) {
        if (updatingCityView) {
            return;
        }
        Component toolbar = (Component) screen.slots[14];
        setActive(active, (Component) toolbar.slots[15]);
        updateToolbar(toolbar);
        Component sameToolbar = (Component) screen.slots[14];
        int hidden;
        if (!active) {
            hidden = 1;
        } else {
            hidden = 0;
        }
        setShortSlot(7, (short) hidden, sameToolbar);
        redraw((Component) screen.slots[14]);
        Component linked = getLinkedNode((Component) screen.slots[15]);
        boolean showExtra;
        if (!active && isActive(statusOf(cityOf(currentRoot()))) && !isGroup(linked)) {
            showExtra = true;
        } else {
            showExtra = false;
        }
        setActive(showExtra, (Component) screen.slots[20]);
    }

    /**
     * Returns false while updatingCity is set or when not running. Funds of rate (int 5) times ticks are added even
     * when skipProgress skips the progress step.
     */
    private static boolean advanceTime(int ticks, boolean skipProgress, Component player) {
        if (updatingCity) {
            return false;
        }
        if (isOn(player)) {
            setCounter(4, getCounter(4, player) + ticks, player);
            if (!skipProgress) {
                Component progress = (Component) player.slots[4];
                if (progress.kind != 16) {
                    progress(ticks, progress);
                } else {
                    progressBuilding(ticks, progress);
                }
            }
            markDirty(getProfile((Component) player.slots[2]));
            earn(getCounter(5, player) * ticks, ownerOf(player));
            // Every 4000 units complete one cycle
            if (getCounter(4, player) >= 4000) {
                // Example: 3900 plus 250 ticks gives 4150, which drops to 150 with one cycle
                // reported. Only one cycle fires per call, so any remainder still at 4000 or more
                // fires on the next call.
                setCounter(4, getCounter(4, player) - 4000, player);
                onCycleComplete(player);
                return true;
            }
        }
        return false;
    }



    public static boolean tryBuild(byte id, Component node) {
        Component root = getBuildMenu(currentRoot());
        if (canBuild(id, root)) {
            boolean sort = false;
            // Ids 6, 7 and 8 skip intensity marking and are built unsorted.
            if (6 != id && 7 != id && 8 != id) {
                sort = true;
                markBuildingIntensity(node);
            }
            Component record = (Component) root.slots[0];
            // Records the id as the last built, and marks it in the flag table.
            record.stage = id;
            ((boolean[]) record.slots[0])[id] = true;

            // Building
            Component building = new Component(node, (byte) (0 + id), sort);
            node.slots[10] = building;

            invalidate((Component) node.slots[21]);
            finishItem(false, (Component) node.slots[21]);
            refreshMapView(node);
            return true;
        }

        return false;
    }

    private static void updateHeightAt(Element element) {
        Component component = element.component;

        int gain;
        if (!isPowered(component)) {
            gain = 0;
        } else if ((byte) ((short[]) component.slots[6])[0] == 1 && getSlot(3, component) < 1) {
            setIntSlot2(3, getSlot(3, component) + 1, component);
            gain = 0;
        } else if (getSlot(2, component) > 0) {
            setIntSlot2(2, getSlot(2, component) - 1, component);
            gain = 0;
        } else {
            gain = 2;
        }
        int base = gain;
        int amount = element.amount;

        int boost = 0;
        switch (findLevel(element.flags)) {
            case 0:
                boost = 0;
                break;
            case 1:
                boost = 0;
                break;
            case 2:
                boost = 0;
                break;
            case 3:
                boost = 0;
                break;
            case 4:
                boost = 5;
                break;
            case 5:
                boost = 10;
                break;
            case 6:
                boost = 20;
                break;
            default:
                break;
        }

        // Updates
        element.amount = amount + (base + boost * gain / 100);
        applyEntry(computeSlots(element.component), element);
    }

    public static boolean onCellClick(int whichPane, boolean isLeftClick, Component source) {
        if (whichPane == 0) {
            return false;
        }

        int alias = lookupAlias(whichPane, source);
        int paneUnderCursor = getBucket(1, source);
        Component menu = (Component) source.slots[6];

        if (isLeftClick) {
            if (paneUnderCursor == whichPane) {
                setPropagatedDemand(1, 0, source);

                // Left click on the open pane closes it. Left click on another pane closes the
                // open one only when value 8 is set.
                processEvent(menu, -122, alias, menu);
            } else if (getValue(8, source) != 0) {
                onCellClick(paneUnderCursor, true, source);
            }
        } else {
            if (paneUnderCursor != 0) {
                // Right click while a pane is open closes it first, then reopens the requested
                // pane unless value 8 is set.
                onCellClick(paneUnderCursor, true, source);
                if (getValue(8, source) == 0) {
                    onCellClick(whichPane, false, source);
                    return true;
                }
            } else {
                setPropagatedDemand(1, whichPane, source);
                // Right click with nothing open records the pane and sets demand 0 to its maximum.
                setPropagatedDemand(0, Integer.MAX_VALUE, source);

                processEvent(menu, -121, alias, menu);

                // -120 is posted only if handling -121 left the same menu in slot 6.
                if ((Component) source.slots[6] == menu) {
                    processEvent(menu, -120, alias, menu);
                }
            }

        }

        return true;
    }

    public static void removeInstance(byte type, Component node) {
        for (int i = 0; i < getCounter(1, node); i++) {
            Component building = ((Component[])node.slots[3])[i];
            if ((byte) getValue(0, building) == type) {

                // Agent
                Component agent = (Component)building.slots[5];
                killAgent(agent);

                // Counter
                setCounter(1, getCounter(1, node) - 1, node);

                // Swap with the last entry
                ((Component[])node.slots[3])[i] = ((Component[])node.slots[3])[getCounter(1, node)];

                ((Component[])node.slots[3])[getCounter(1, node)] = null;
            }
        }
        ((int[])node.slots[4])[type]--;
    }

    private static void adjustLayout(short x, Component panel) {
        if (updatingInfoPanel) {
            return;
        }
        attachView((Slot) objectAt((int) x, (Component) panel.slots[19]), (Component) panel.slots[12]);
        updateBalance(panel);

        // Layout
        Component session = getChild16(currentRoot());
        int level = computeLevel((byte) x, getChild1(session));
        Component[][] tabs = (Component[][]) panel.slots[17];
        int i;
        // Rows 0 and 2 light the first level - 1 tabs. Rows 1 and 3 light only tab level - 2.
        // Example: level 3 lights tabs 0 and 1, then tab 1. level must be 2 to 6 to stay inside the
        // 5 tabs.
        for (i = 0; i < level - 1; i++) {
            setActive(true, tabs[0][i]);
            setActive(true, tabs[2][i]);
        }
        for (; i < 5; i++) {
            setActive(false, tabs[0][i]);
            setActive(false, tabs[2][i]);
        }
        for (int j = 0; j < 5; j++) {
            setActive(false, tabs[1][j]);
            setActive(false, tabs[3][j]);
        }

        setActive(true, tabs[1][level - 2]);
        setActive(true, tabs[3][level - 2]);

    }

    public static boolean tryMovePlacement(byte direction, Component node) {
        int currX = getCounter(0, node);
        int currY = getCounter(1, node);
        boolean canMove = false;
        Component occupant = null;

        // Direction 0 steps up (y falls), 1 right, 2 down and 3 left. Stepping continues across
        // tiles equal to slot 2 while in bounds.
        do {
            switch (direction) {
            case 0:
                currY--;
                break;
            case 1:
                currX++;
                break;
            case 2:
                currY++;
                break;
            case 3:
                currX--;
                break;
            default:
                break;
            }

            if (isTriggered(node)) {
                occupant = getTileAt(currX, currY, (Component) node.slots[1]);
            }
        } while (isTriggered(node) && occupant == (Component) node.slots[2] &&
                isInBounds(currX, currY, node));

        int size = measureSize(node);
        if (isSmall(node)) {
            // Small buildings need only a one-tile footprint at the target.
            size = 1;
        }

        if (isInBounds(currX, currY, node) &&
                canPlace(currX, currY, size, (Component) node.slots[1])) {

            // Moves
            setPosition(currX, currY, node);
            canMove = true;
        }

        return canMove;
    }

    public static int readInt(Component node) {
        int i;
        switch (node.kind) {
        // Stream
        case 25:
            byte b[] = (byte[])node.slots[1];
            readFully(b, 0, 4, node);

            // Pack
            i = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
                    | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
            break;
        case 65:
            // Score 65 reads through the wrapped node in slot 2.
            i = readInt((Component) node.slots[2]);
            break;
        default:
            // Buffer
            byte data[] = (byte[])node.slots[1];
            // Read
            int off = getCounter(1, node);
            i = (data[off] & 0xff) << 24;
            i |= ((data[off + 1] & 0xff) << 16);
            i |= ((data[off + 2] & 0xff) << 8);
            i |= (data[off + 3] & 0xff);

            // Push
            setCounter(1, getCounter(1, node) + 4, node);
        }

        return i;
    }

    public static Component buildPacket(Component node) {
        if (updatingGroups) {
            // No packet is built while isLogged is set.
            return null;
        }
        int total = 0;

        // Allocates packet sizes
        for (int i = 0; i < 3; i++) {
            // Total slots are the sum of the three group sizes.
            total += ((short[])node.slots[5])[i];
        }
        Component packet = new Component(111);
        int count = total;
        if (packet.kind != 204) {
            allocate(total, packet);
        } else {
            ensureCapacity(total, packet);
        }
        // Counter 1 is set to the full total even though hidden particles are skipped. Trailing
        // entries then keep their allocated values.
        setCounter(1, count, packet);

        // Writes packet
        int offset = 0;
        for (int n = 0; n < 3; n++) {
            for (int i = 0; i < ((short[])node.slots[5])[n]; i++) {
                Component entry = ((Component[][])node.slots[4])[n][i];
                if (!isHidden(entry)) {
                    short id = getId(entry);
                    ((int[]) packet.slots[1])[offset++] = id;
                }
            }
        }

        return packet;
    }

    public static int getRatio(byte type, Component node) {
        if (isResource(type)) {
            // Both stat and limit are shifted by 100, so -100 maps to 0. Example: stat 0 against
            // limit 100 gives 100 * 100 / 200 = 50.
            return (getStat(type, getStats(getChild3(getChild16(currentRoot())))) - -100) * 100 / (readIndexed(15 + type - 0, node) - -100);
        } else if (isInRange5to9(type)) {
            // Ids 5 to 9 map to lookup keys 0 to 4.
            byte key = (byte) (type - 5);
            Component root = findRoot(getChild3(getChild16(currentRoot())));
            int value = selectLookup(key, root);

            if (1 == key) {
                value = findLevel((value / getPrice(root)));
            }

            return value * 100 / (lookupByte(key, node));
        }

        return 0;
    }

    public static void rewindSelection(Component node) {
        resetItems(node);
        // Rewinds the list to its start and makes its first item the current one in slots 11, 12
        // and 13.
        setCounter(1, 0, (Component) node.slots[10]);
        Component first = (Component) objectAt(-1, (Component) node.slots[10]);
        node.slots[11] = first;
        linkItem((Component) objectAt(-1, (Component) node.slots[10]), (Component) node.slots[13]);
        ((Component) node.slots[12]).slots[3] = (Component) node.slots[11];
    }

    /** Fills the box, or draws only its visible edges when not filled. */
    public static void drawBox(short x, short y, short width, short height, boolean filled, int red, int green, int blue, Component node) {
        ((Graphics) node.slots[2]).setColor(red, green, blue);
        // Values 1 and 2 shift the box into node coordinates.
        short drawX = (short) (x + getValue(1, node));
        short drawY = (short) (y + getValue(2, node));
        if (!filled) {
            // Unfilled boxes draw each edge only when it lies inside the node's bounds: top, left,
            // height (length) and width (value 0).
            if (node.mode <= drawY) {
                fillRect(drawX, drawY, width, (short) 1, node);
            }
            if (node.state <= drawX) {
                fillRect(drawX, drawY, (short) 1, height, node);
            }
            if (node.mode + node.stage >= drawY + height) {
                fillRect(drawX, (short) (drawY + height - 1), width, (short) 1, node);
            }
            if (node.state + getValue(0, node) >= drawX + width) {
                fillRect((short) (drawX + width - 1), drawY, (short) 1, height, node);
                return;
            }
        } else {
            fillRect(drawX, drawY, width, height, node);
        }
    }

    public static void updateSlot(Component context) {
        // The selection is the list's: the text box in slot 14 (counter 0, as selectIndex keeps it).
        int selected = getCounter(0, (Component) context.slots[14]);
        // Rebinds only when the selected bucket changes. The panel is shown only while slot 17 has
        // a nonzero phase.
        if (selected != getCounter(6, context)) {
            setCounter(6, selected, context);
            bindSlot((Component) context.slots[12],
                    ((Component[])context.slots[15])[selected],
                    true,
                    (Component) context.slots[17]);
            setVisible(((Component) context
                    .slots[17]).phase != 0, (Component) context.slots[14]);
            layout((Component) context.slots[14]);
        }
    }

    public static void releaseResource(int id, Component element) {
        ((byte[]) element.slots[1])[id]--;
        if (((byte[]) element.slots[1])[id] == 0) {
            // Ids 105 to 219 take their state from the levels of entries 1 to 5. Other ids return
            // to state 1 once their count reaches zero.
            if (id >= 105 && id <= 219) {
                for (int i = 1; i < 6; i++) {
                    setState(id, (byte) getLevel(((Component[]) element.slots[3])[i]), element);
                }
            } else {
                setState(id, (byte) 1, element);
            }
        }
        int[] queue = new int[9];
        // Releases up to 9 dependents recursively, each with its own queue.
        int len = collectDependents(id, queue, 9, element);
        for (int i = 0; i < len; i++) {
            releaseResource(queue[i], element);
        }
    }

    public static Component resolveTarget(Component node) {
        switch (node.kind) {
        // Score 147 follows slot 5 one hop when value 5 is set and the slot is non-null.
        case 147:
            Component target = node;
            if (getValue(5, target) != 0) {
                if ((Component) target.slots[5] != null) {
                    target = (Component) target.slots[5];
                }
            }
            node = target;
            break;
        case 139:
            // Score 139 follows the selected child, -1 meaning none, and resolves it in turn.
            if (getBucket(2, node) != -1) {
                node = ((Component[]) node.slots[6])[getBucket(2, node)];

                // Recursive Seek
                node = resolveTarget(node);
            }
            break;
        }
        return node;
    }

    private static void disposeAll(Component node) {
        // Agents die first, then the slot 11 subtree, then this node. Slot 9 goes back to the
        // shared pool before the references are cleared.
        for (int i = 0; i < getIntValue(0, node); i++) {
            killAgent(((Component[])node.slots[8])[i]);
        }

        if ((Component) node.slots[11] != null) {
            walkTree(null, (Component) node.slots[11]);
            node.slots[11] = null;
        }

        walkTree(null, node);

        Component shared = (Component) currentRoot().slots[15];
        applyAt((Component) node.slots[9], shared);

        // Cleanup
        node.slots[9] = null;
        node.slots[10] = null;
        node.slots[7] = null;
    }

    public static int lookupTable(byte baseKey, Component stats) {
        Component slot = ((Component[])stats.slots[1])[baseKey];
        int index = 6;
        switch (baseKey) {
        case 0:
            index = 0;
            break;
        case 1:
        case 2:
        // Keys 1 to 3 share stat 1. Keys above 6 keep stat 6.
        case 3:
            index = 1;
            break;
        case 4:
            index = 2;
            break;
        case 5:
            index = 3;
            break;
        case 6:
            index = 4;
            break;
        default:
            break;
        }

        // Find the first threshold the stat reaches
        int rank;
        // Stops at the first of the 6 thresholds the stat reaches. If it reaches none, rank ends
        // at 6, so the slot table needs 7 entries.
        for (rank = 0; 6 != rank
                && getStat((byte) index, stats) < ((int[]) ((Component) stats.slots[0]).slots[1])[rank]; rank++) {
        }

        return ((int[]) slot.slots[1])[(byte) rank];
    }

    public static void setMode2(byte state, Component context) {
        if (updatingModeRecord) {
            return;
        }
        context.phase = state;
        Component base = getChild3(getChild16(currentRoot()));

        if (getAmount((byte) 5, base) <= 0 && state != 0 && state != 1) {
            // With amount 5 used up, states other than 0 and 1 only reset the base to mode 0.
            // context.phase has already taken the new state.
            if (updatingCity) {
                return;
            }
            setMode((byte) 0, base);
            return;
        }

        if (state == 5) {
            prepareMode(context);
        }

        // The base is switched off and its controller reset before the new mode is applied.
        setPower(false, base);
        getChild0(getContainer(base)).phase = 0;

        if (state == 0) {
            setChildBlock((byte) 0, (Component) context.slots[2]);
        }

        // States map to modes: 0→0, 1→2, 2→13, 3→14, 4→15. State 5 keeps mode 0 after prepareMode.
        int mode = 0;
        if (state == 4) {
            mode = 15;
        }
        if (state == 2) {
            mode = 13;
        } else if (state == 3) {
            mode = 14;
        }
        if (state == 1) {
            mode = 2;
        }
        // Set
        setMode((byte) mode, context);
        // Refresh
        dispatchAction(context);
    }

    private static void clearLocks(Component root) {
        // Resets counters and power along the slot 8 chain until a node of score 53 is reached.
        if (root.kind != 53) {
            if (updatingCity) {
                return;
            }
            setCounter(2, 0, root);
            setCounter(0, nextRandom((short) 6, (short) 9), root);
            setCounter(4, 0, root);

            setPower(false, root);

            clearLocks((Component) root.slots[8]);
            return;
        }
        if (root.kind != 213) {
            forEachLeaf(root);
            return;
        }
        unlock(root);
    }

    /**
     * Reads count bytes into buffer starting at off, moving on to the next
     * resource whenever the current one is used up.
     */
    public static int readFully(byte[] buffer, int off, int count, Component context) {
        int remaining = count;
        int end = off + count;
        while (true) {
            int available = getCounter(4, context) - getCounter(2, context);
            // When the current resource is used up, its stream is closed and the next one (counter
            // 0 plus one) is loaded. Its full length (counter 4) then becomes the bytes available.
            if (available <= 0) {
                closeStream(context);
                setCounter(0, getCounter(0, context) + 1, context);
                loadResource(getCounter(0, context), context);

                available = getCounter(4, context);
            }

            int readSize = (remaining < available) ? remaining : available;

            try {
                int cumulativeRead = 0;
                while (true) {
                    // Writes land at off plus the bytes already copied. Example: off 10 and count
                    // 8 with 5 bytes done leaves remaining 3, so the next write starts at 15.
                    cumulativeRead += ((InputStream)context.slots[3]).read(buffer,
                            (end - remaining) + cumulativeRead, readSize - cumulativeRead);
                    if (cumulativeRead == readSize) {
                        break;
                    }
                    if (cumulativeRead < 0) {
                        throw new IOException();
                    }
                }
            } catch (Exception e) {

            }

            setCounter(2, getCounter(2, context) +
                    readSize, context);

            remaining -= readSize;
            if (remaining <= 0) {
                break;
            }
        }
        // The return value is always the requested count.
        return count;
    }

    private static void updateSprite(int row, byte stat, int value, Component panel) {
        if (updatingInfoPanel) {
            return;
        }
        Component[] overlays;
        int valueFrame;
        Component icon;

        // Stat 6 hides the overlay instead of choosing frames.
        if (stat != 6) {
            int statFrame = (byte) (stat + 0) - 0;
            icon = ((Component[]) panel.slots[15])[row];


            if (updatingInfoPanel) {
                valueFrame = 0;
            } else if (value >= 15) {
                valueFrame = 7;
            } else if (value >= 6) {
                valueFrame = 6;
            } else if (value >= 1) {
                valueFrame = 5;
            } else if (value >= -5) {
                valueFrame = 2;
            } else if (value >= -14) {
                valueFrame = 3;
            } else {
                valueFrame = 4;
            }

            selectFrame(valueFrame, icon);

            icon = ((Component[]) panel.slots[16])[row];

            selectFrame(statFrame, icon);

            overlays = (Component[]) panel.slots[35];
            setActive(true, overlays[row]);
        } else {
            overlays = (Component[]) panel.slots[35];
            setActive(false, overlays[row]);
        }

    }

    public static void refreshLayout(Component context, Component state) {
        // The old header is detached before a new layout option replaces it.
        if ((Component) state
                .slots[7] != null) {
            attachHeader(null, (Component) state
                    .slots[7]);
            state.slots[7] = null;
        }
        Component header = new Component(false, 152);
        state.slots[7] = header;

        Component parent = getParentNode(context);
        measure(context);

        int x = 0;
        short width = getShortD(context);
        short rawWidth = width;
        // Round the width up to an even value
        width += (short) (rawWidth % 2);

        short height = getHeight(context);
        setExtent(width, height, context);

        // The unrounded width decides the layout. Wider than the parent pins content at 0 with
        // the header attached. Otherwise it is centred and the header detached.
        if (rawWidth > getShortD(parent)) {

            setOffset((short) x, (short) x, context);

            attachHeader(parent, (Component) state
                    .slots[7]);

        } else {

            centerOn((short) x, (short) x, getShortD(parent),
                    getHeight(parent), context);

            attachHeader(null, (Component) state
                    .slots[7]);

        }

    }

    // One node relaid out on its own (no header); skipped while any dispatchUpdate guard that calls it is up.
    public static void refreshLayout(Component node) {
        if (updatingCity || updatingViewMap || updatingSession || updatingMarkers || updatingTileMap || updatingInfoPanel || updatingCityView) return;
        relayout(node);
    }

    private static void loadFrames(Component node) {
        for (int i = 0; i < 50; i++) {
            ((Slot[]) node.slots[2])[i] = (Slot) objectAt(i, (Component) node.slots[5]);
        }
        // Entries 0 to 49 fill the frame table. Entry 50 of the same source goes to slot 0.
        Slot last = (Slot) objectAt(50, (Component) node.slots[5]);
        node.slots[0] = last;
        Slot first = (Slot) objectAt(0, (Component) node.slots[6]);
        node.slots[1] = first;
    }

    private static void setPower(boolean on, Component node) {
        if (updatingCity) {
            return;
        }
        // Does nothing if the node is already in the requested state. Turning on removes every
        // type-5 instance first.
        if ((on ? 1 : 0) != node.phase) {
            Component agents = (Component) node.slots[4];
            agents.phase = (short) (on ? 1 : 0);
            if (on) {
                while (((int[]) agents.slots[4])[5] != 0) {
                    removeInstance((byte) 5, agents);
                }
                recount(agents);
            }
            setRunning(on, getChild0(getContainer(node)));
            int delta;
            // Stat 4 drops by 100 when on and rises by 100 when off, so an on/off pair cancels.
            if (on) {
                delta = -100;
            } else {
                delta = 100;
            }
            adjustStat((byte) 4, delta, getStats(node));
            node.phase = (short) (on ? 1 : 0);
        }
    }

    public static void handleRefresh(Component node) {
        short kind = node.kind;
        if (kind != 244) {
            if (kind != 117 && kind != 177) {
                if (kind != 37) {
                    return;
                }
                if (updatingWorld) {
                    return;
                }
                postMessage(-97, getMessageId(node));
                return;
            }
            return;
        }
        if (updatingCityView) {
            return;
        }
        // Only kind 244 refreshes panels, and not while computing. Kind 37 posts -97 unless
        // isInitiated.
        activatePanel((Component) node.slots[13]);
        activatePanel((Component) node.slots[12]);
        finishItem(false, (Component) node.slots[21]);
        refreshList((Component) node.slots[14]);
        updateDirectionIcon(node);
    }

    public static int computeValue(Component node) {
        if (node.kind != 94) {
            Component stats = getStats(node);
            // Other scores take their parent's value scaled by stat table 0 as a percentage.
            int value = computeValue((Component) node.slots[0]);
            return lookupTable((byte) 0, stats) * value / 100;
        }
        int result;
        if (updatingGroups) {
            result = 0;
        } else {
            Component world = getChild1(getChild16(currentRoot()));
            int base = lookupValue(getValue(0, node), world);
            if (isDamaged(node)) {
                // Take off 30% and clamp at zero
                int reduced = base - lookupValue(node.mode, world) * 30 / 100;
                int clamped = 0;
                if (reduced > 0) {
                    clamped = reduced;
                }
                base = clamped;
            }
            result = base;
        }
        return result;
    }

    public static void selectFrame(int frame, Component node) {
        Slot drawable = (Slot) node.slots[5];
        if (drawable != null) {
            // Each frame takes 8 entries; entries 6 and 7 hold its size
            int index = frame % (drawable.values.length >> 3);
            ((int[]) node.slots[4])[0] = index;
            short width = drawable.values[(index << 3) + 6];
            short height = drawable.values[(index << 3) + 7];
            if (getValue(1, node) != 0) {
                width = getShortD(node);
            }
            if (getValue(2, node) != 0) {
                height = getHeight(node);
            }
            setExtent(width, height, node);
        }
    }

    public static void activatePanel(Component node) {
        short kind = node.kind;
        if (kind != 222) {
            if (kind != 24) {
                if (kind != 208) {
                    return;
                }
                if ((Component) node.slots[20] != null) {
                    finishItem(true, (Component) node.slots[20]);
                }
                return;
            }
            if ((Component) node.slots[8] != null) {
                finishItem(false, (Component) node.slots[8]);
            }
            return;
        }
        // Kind 222 passes activation to slot 1 only when its length is zero.
        if (node.stage == 0) {
            activatePanel((Component) node.slots[1]);
        }
    }

    public static int getIconId(Component node) {
        short kind = node.kind;
        if (kind != 20) {
            if (kind != 68) {
                if (kind != 107) {
                    // Examples: kind 68 with counter 40 gives 149. Other kinds with counter 60
                    // give 169.
                    return 163 + getCounter(0, node) - 54;
                }
                int id;
                // Kind 107 uses 211 plus the theme index when a theme is set, else 202.
                if (hasTheme(getChild0(getChild16(currentRoot())))) {
                    id = 211 + getIndex(getChild0(getChild16(currentRoot())));
                } else {
                    id = 202;
                }
                return id;
            }
            return 143 + getCounter(0, node) - 34;
        }
        return 203 + getCounter(0, node);
    }

    public static void bindResources(Component node) {
        Component shared = (Component) currentRoot().slots[15];
        Component found = allocate(getCounter(1, node), shared);
        node.slots[3] = found;
        node.slots[4] = (Component) ((Component) node.slots[3]).slots[1];
        for (int i = 0; i < getCounter(0, node); i++) {
            walkTree(node, ((Component[]) node.slots[2])[i]);
        }
    }

    public static int getModifier(byte kind, byte level) {
        if (updatingPopulation) {
            return 0;
        }
        // Levels outside 0 to 6 give -1. Any kind other than 0 or 1 uses the third column.
        // updatingPopulation forces 0.
        int value = -1;
        switch (level) {
            case 0:
                if (kind == 0) {
                    value = -100;
                    break;
                }
                if (kind == 1) {
                    value = 0;
                    break;
                }
                value = 0;
                break;
            case 1:
                if (kind == 0) {
                    value = -85;
                    break;
                }
                if (kind == 1) {
                    value = 50;
                    break;
                }
                value = 5;
                break;
            case 2:
                if (kind == 0) {
                    value = -55;
                    break;
                }
                if (kind == 1) {
                    value = 70;
                    break;
                }
                value = 10;
                break;
            case 3:
                if (kind == 0) {
                    value = -20;
                    break;
                }
                if (kind == 1) {
                    value = 90;
                    break;
                }
                value = 90;
                break;
            case 4:
                if (kind == 0) {
                    value = 21;
                    break;
                }
                if (kind == 1) {
                    value = 100;
                    break;
                }
                value = 100;
                break;
            case 5:
                if (kind == 0) {
                    value = 56;
                    break;
                }
                if (kind == 1) {
                    value = 100;
                    break;
                }
                value = 100;
                break;
            case 6:
                if (kind == 0) {
                    value = 86;
                    break;
                }
                if (kind == 1) {
                    value = 100;
                    break;
                }
                value = 100;
                break;
            default:
                break;
        }
        return value;
    }

    private static void closeSubPanel(Component node) {
        if (updatingCityView) {
            return;
        }
        if ((Component) node.slots[10] != null) {
            releasePanel((Component) node.slots[10]);
            node.slots[10] = null;
            // An empty list closes the item. Otherwise it is refreshed.
            if (getCounter(0, (Component) node.slots[17]) == 0) {
                closeItem((Component) node.slots[21]);
            } else {
                finishItem(false, (Component) node.slots[21]);
            }
        }
        refreshList((Component) node.slots[14]);
    }

    public static void readRect(Component input, Component rect) {
        // Stream order is left, top, width, height, then flags. Bit 0 of the flags becomes phase.
        rect.state = readShort(input);
        rect.mode = readShort(input);
        setCounter(0, readShort(input), rect);
        rect.stage = readShort(input);
        int flag;
        if ((readFlags(input) & 1) != 0) {
            flag = 1;
        } else {
            flag = 0;
        }
        rect.phase = (short) flag;
    }



    public static void fillMimeType(Component reader, BitStream sound) {
        String mime;
        // Codes 2, 9, 11, 12 and any unknown code all map to "Undefined". A new entry replaces the
        // old one on every call.
        switch (readInt(reader)) {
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
        sound.entry = new Component(166);
        sound.entry.slots[1] = mime;
        readState(reader, sound.entry);
    }
    public static byte computeLevel(byte kind, Component owner) {
        byte level;
        if (updatingPopulation) {
            return 8;
        }
        level = 8;
        // The linked-parent checks use kind + 5, while the fallback score lookup uses the raw
        // kind.
        byte linkedKind = (byte) (kind + 5);
        Component parent = selectionOf(getChild16(currentRoot()));
        if (hasLinked(parent) && isUnlocked(linkedKind, linkedOf(parent))) {
            Component linked = linkedOf(parent);
            int diff = getRatio(linkedKind, linked) - percentDone(linked);
            switch (levelOf(linked)) {
            case 2:
                level = pickLevel(diff, -30, -20, -10, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            case 3:
                level = pickLevel(diff, -25, -15, -10, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            case 4:
                level = pickLevel(diff, -20, -10, -5, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            case 5:
                level = pickLevel(diff, -10, -5, 0, (byte) 0, (byte) 1, (byte) 2, (byte) 8);
                break;
            }
        }
        // 8 means no level was chosen above. That covers updatingPopulation being unset with no linked parent,
        // a locked parent, or a parent level outside 2..5. In that case the score thresholds
        // decide, and they pick among levels 3 to 6.
        if (8 == level) {
            level = pickLevel(computeScore(kind, owner), lookupValue(kind, (byte) 3), lookupValue(kind, (byte) 4), lookupValue(kind, (byte) 5), (byte) 3, (byte) 4, (byte) 5, (byte) 6);
        }
        return level;
    }

    private static void releaseSlots(Component panel) {
        Component cache = (Component) currentRoot().slots[15];
        // Applies slot 15 to the root before it is cleared. Slot 19 is deactivated before its
        // reference is dropped.
        applyAt((Component) panel.slots[15], cache);
        panel.slots[16] = null;
        panel.slots[15] = null;
        if (null != (Component) panel.slots[19]) {
            setActive(false, (Component) panel.slots[19]);
            panel.slots[19] = null;
        }
        panel.slots[17] = null;
        panel.slots[18] = null;
        releaseAll(panel);
    }
    public static void initPanels(Component dir, Component skip, boolean pushDown, Component carIndex) {
        Component node = nodeAt(0, dir);
        Component path = nodeAt(1, dir);
        Component text = nodeAt(0, path);
        Component sizeMask = nodeAt(1, path);
        dir.slots[7] = text;
        dir.slots[8] = sizeMask;
        dir.slots[9] = node;
        setupPanels(dir, skip, pushDown, carIndex);
    }

    public static void updatePanel(boolean alternative, Component node) {
        if (node.kind != 99) {
            Component content = (Component) ((Component) node.slots[0]).slots[1];
            Component target = (Component) objectAt(2, content);
            int arrayIndex = (alternative ? 4 : 3);
            attachView((Slot) objectAt(arrayIndex, content), target);
        } else {
            loadIconInto(alternative, node);
            refreshIcon(node);
        }
    }

    public static void loadResource(int chunk, Component stream) {
        int chunkSize = getCounter(3, stream);
        String label;
        InputStream s;
        // The chunkSize > 0 guard keeps the division below from dividing by zero. When the guard
        // fails, counter 4 is left as it was.
        if (chunkSize > 0) {
            int fullChunks = getCounter(1, stream) / chunkSize;
            int length;
            if (chunk < fullChunks) {
                length = chunkSize;
            } else {
                // The last part gets the remainder. With counter 1 = 10 and counter 3 = 3, each
                // part is 3, and the part at chunk 3 or above gets 10 - 9 = 1.
                length = getCounter(1, stream) - fullChunks * chunkSize;
            }
            setCounter(4, length, stream);
        }
        setCounter(2, 0, stream);
        Component base = (Component) stream.slots[2];
        Component name = new Component(chunk, 78);
        name = appendText(name, base);
        label = toText(name);
        // Class.getResourceAsStream resolves a name without a leading '/' against the package of
        // the class it is called on, here the class of System.out.
        s = System.out.getClass().getResourceAsStream(label);
        // A missing resource leaves slot 3 null, so readers of slot 3 must handle null.
        if (null == s) {
            stream.slots[3] = null;
        } else {
            stream.slots[3] = s;
        }
    }
    public static void attachSamples(Component input, int index, int keysIndex, Component animation) {
        attachSlot((Slot) objectAt(index, input), (Component) animation.slots[2]);
        // -1 means no sample table, so only the slot is attached.
        if (keysIndex != -1) {
            short[] keys = (short[]) objectAt(keysIndex, input);
            animation.slots[3] = new Component(75);
            loadSamples(keys, (Component) animation.slots[3]);
            linkSource((Component) animation.slots[2], 7, (Component) animation.slots[3]);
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
        freeBuffer((Component) e.slots[5]);
        e.slots[3] = null;
        setShortSlot(0, (short) 0, e);
    }

    // The current root's focus node, as the kind-244 rewrite clears it.
    public static void clearBuffers() {
        if (updatingSession) return;
        clearBuffers(getChild16(currentRoot()));
    }

    public static int computeSlots(Component node) {
        int count;
        if (node.kind != 170) {
            return baseSlots(node);
        }
        count = baseSlots(node);
        Component stats = statsOf(getChild3(getChild16(currentRoot())));
        if (isCapped(node)) {
            int sum = count + lookupTable((byte) 3, stats);
            // Capped components are clamped to the range 1..3. For example, base 2 with a table
            // bonus of 2 gives 3, and base 1 with a bonus of -2 gives 1.
            count = (3 < sum ? 3 : sum);
            if (1 > count) {
                count = 1;
            }
            return count;
        } else {
            return count + lookupTable((byte) 2, stats);
        }
    }
    public static boolean canPlace(short type, int x, int y, Component map) {
        if (updatingGroups) {
            return false;
        }
        if (type == 13) {
            boolean found;
            search: {
                if (updatingGroups) {
                    found = false;
                } else {
                    Component[] tiles = listOf((byte) 2, map);
                    int count;
                    Component tile;
                    int dx;
                    int dy;
                    Component t;
                    count = countOf((byte) 2, map);
                    for (int i = 0; i < count; ++i) {
                        tile = tiles[i];
                        if (13 == typeOf(tile) && !isRemoved(tile)) {
                            t = tile;
                            dx = getWidth(t) - x;
                            if (dx < 0) {
                                dx = -dx;
                            }
                            dy = getHeight(t) - y;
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
        if (!selectable && isBusy(getChild3(getChild16(currentRoot())))) {
            Component container = (Component) parent.slots[6];
            flushNode((Component) container.slots[13]);
        } else {
            resetNode((Component) ((Component) parent.slots[6]).slots[13]);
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
            setCounter(2, getCounter(2, head) - 1, head);
            setCounter(0, getCounter(0, list) - 1, list);
        }
    }

    public static void updateStats(Component h) {
        Component handle = (Component) h.slots[1];
        int col = getWidth(handle);
        int row = getHeight(handle);
        byte dir = directionOf(handle);
        // Counters 3, 5 and 7 get the x value and 4, 6 and 8 the y value. For example, col 2 and
        // row 3 give x = 32 - 21 = 11 plus the direction offset.
        int pos = (col * 16 + row * -7 + offsetX(dir, false, h));
        setCounter(5, pos, h);
        setCounter(7, pos, h);
        setCounter(3, pos, h);
        pos = (col * 4 + row * 14 + offsetY(dir, false, h));
        setCounter(6, pos, h);
        setCounter(8, pos, h);
        setCounter(4, pos, h);
    }

    public static void updateFlags(Component window) {
        int b;
        Component btn;
        for (b = 0; b <= 2; ++b) {
            btn = ((Component[]) window.slots[13])[b];
            setActive(getShortSlot(5, window) == 0, btn);
        }
        for (b = 5; b <= 7; ++b) {
            btn = ((Component[]) window.slots[13])[b];
            setActive(getShortSlot(5, window) != 0, btn);
        }
        // Button 7 is set again here, so it also needs short slot 6 to be nonzero. Buttons 3 and 4
        // are never touched.
        btn = ((Component[]) window.slots[13])[7];
        setActive(getShortSlot(5, window) != 0 && getShortSlot(6, window) != 0, btn);
    }

    public static void resetState(Component list) {
        clearNode(list);
        list.state = 0;
        setCounter(17, 32768, list);
        setCounter(16, 49152, list);
        setCounter(18, 49152, list);
        setCounter(19, 16384, list);
        setCounter(11, 0, list);
        setCounter(12, 0, list);
        setField10(13107, list);
        commit(list);
    }

    public static void resetState(int state, boolean on, Component node) {
        if (updatingCity) return;
        node.state = (short) state;
        node.phase = (short) (on ? 1 : 0);
    }

    public static void createEntry(Component owner, boolean optional, Component ctx) {
        Component entry;
        short id = ctx.state;
        int alias = lookupAlias(id, (Component) ctx.slots[4]);
        if (0 != alias) {
            // Splits the value into tens and units, with units above 3 rounded up to the next ten.
            // For example, 47 becomes tens 5, units -3, and 43 becomes tens 4, units 3. Java
            // division truncates toward zero, so -12 gives tens -1, units -2.
            int tens = (alias / 10);
            int units = (alias - tens * 10);
            if (units > 3) {
                units -= 10;
                tens += 1;
            }
            entry = new Component(owner, (byte) tens, (byte) units, -1, false, optional);
            ctx.slots[5] = entry;
            // When detached is set, the entry is appended with a null parent instead of owner's
            // slot 8.
            appendChild((Component) ctx.slots[5], (updatingCity ? null : (Component) owner.slots[8]));
        }
    }

    public static void renderFrame(Component text, Component screen) {
        if (updatingInfoPanel) {
            return;
        }
        Component label = ((Component[]) screen.slots[29])[1];
        attachChild(text, label);
        measure(label);
        BitStream font = (BitStream) label.slots[3];
        setExtent((short) textWidth(text, 0, cStringLength((byte[]) text.slots[0]), font), heightOf(label), label);
        setActive(false, (Component) screen.slots[23]);
    }

    public static void pushTo(Component entry, Component node) {
        if (node.kind != 11) {
            if (updatingCityView) {
                return;
            }
            // Recurses through slot 17 until it reaches a kind-11 node and appends there. The
            // invalidate and finish steps then run from the innermost level outward. When
            // updatingCityView is set, nothing is appended.
            pushTo(entry, (Component) node.slots[17]);
            invalidate((Component) node.slots[21]);
            finishItem(false, (Component) node.slots[21]);
            return;
        }
        Component[] array = (Component[]) node.slots[1];
        int size = getCounter(0, node);
        // The counter is bumped before the store, so the array must have room at index size.
        setCounter(0, size + 1, node);
        array[size] = entry;
    }

    public static boolean advance(int value, Component source) {
        // Phase 5 neither counts down nor moves.
        if ((byte) source.phase == 5) {
            return false;
        }
        setCounter(2, getCounter(2, source) - value, source);
        boolean res = false;
        // One call can trigger several moves. For example, with counter 100 and value 450 it goes
        // to -350 (move), then -150 (move), then 50, giving two moves. The refill is 200, or 50
        // for kind 89, so the loop always ends.
        while (getCounter(2, source) <= 0) {
            tryMove((byte) source.phase, source);
            setCounter(2, getCounter(2, source) + (source.kind != 89 ? 200 : 50), source);
            res = true;
        }
        return res;
    }


    public static void resize(int value, Component data) {
        // (value + 1) * 30 / 15 is 2 * (value + 1). For value 4 that gives 10, so the first extent
        // is 8, the resize width is 9 and the last extent is 10 by 3.
        short width = (short) ((value + 1) * 30 / 15);
        setExtent((short) ((value + 1) * 30 / 15 - 2), heightOf((Component) data.slots[7]), (Component) data.slots[7]);
        resizeTo((short) (width - 1), getShortC((Component) data.slots[6]), (Component) data.slots[6]);
        setExtent(width, (short) 3, (Component) data.slots[14]);
    }

    public static void switchTo(int index, boolean takeFocus, Component component) {
        int previous = getBucket(2, component);
        // Reselecting the current index does nothing. A negative stored index means no view was
        // selected, so none is switched off.
        if (previous == index) {
            return;
        }
        setIntSlot(2, index, component);
        if (previous >= 0) {
            setToggle(false, ((Component[]) component.slots[6])[previous]);
        }
        Component view = ((Component[]) component.slots[6])[index];
        attachTo(view, false, (Component) component.slots[9]);
        setToggle(true, view);
        clampScroll(component);
        if (takeFocus) {
            focus(view);
        }
        setIntSlot(3, getBucket(2, component), component);
    }

    // Switches the list in slot 7 to the entry, as clearBuffer does with counter 5.
    public static void switchTo(int index, Component node) {
        switchTo(index, false, (Component) node.slots[7]);
    }

    // Stores the row header, shifts the values and packs them as shorts or as byte pairs into keyframes.
    private static void shiftBits(int n, short time, int[] values, short[] keyframes) {
        keyframes[7 + n] = time;
        for (int j = 0; j < keyframes[1]; ++j) {
            // The shift count is the negation of keyframes[3], so a negative value there shifts
            // each entry right by its magnitude. Java uses only the low five bits of an int shift
            // count.
            values[j] >>= -keyframes[3];
        }
        int base = 7 + keyframes[0];
        int incr = keyframes[2];
        // Start of row n in value units. With four values per row, row 3 starts at v = 12. In the
        // short layout (incr 2) that is 24, halved to slot base + 12. In the byte layout, slots base
        // + 6 and base + 7 hold that row.
        int v = (n * (incr * keyframes[1]));
        if (incr > 1) {
            v = (v >> 1) + base;
        }
        for (int i = 0; i < keyframes[1]; ++i) {
            int value = values[i];
            if (incr == 2) {
                keyframes[v] = (short) value;
            } else {
                int index = (base + (v >> 1));
                // For shorts per value (keyframes[2] == 2) each value fills one slot. Otherwise two
                // values share a slot: an even v writes the high byte and keeps the low one, and
                // an odd v writes the low byte and keeps the high one. For example, v = 4 and v =
                // 5 both land in slot base + 2.
                keyframes[index] = (short) ((keyframes[index] & (0xff << ((v & 1) << 3))) | ((value & 0xff) << ((~v & 1) << 3)));
            }
            ++v;
        }
    }

    // Fills the part of the given rectangle that lies inside the drawable's bounds.
    private static void fillRect(short x, short y, short w, short h, Component drawable) {
        int rx = drawable.state + getShortSlot(0, drawable);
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
        setClip(x, y, width, height, drawable);
        ((Graphics) drawable.slots[2]).fillRect(x, y, width, height);
    }

    public static boolean isEnabled(Component target) {
        if (target.kind != 121) {
            short visibility;
            // Reads the state under the workspace lock. Kind 121 uses its own stage and counter
            // instead.
            synchronized (getSoundNode()) {
                visibility = target.state;
            }
            return (0 != visibility);
        }
        // Kind 121 counts as enabled when its stage is nonzero or counter 1 is zero.
        return (0 != target.stage || 0 == getCounter(1, target));
    }
    private static void applyShortfall(Component node) {
        if (node.kind == 94) {
            if (updatingGroups) {
                return;
            }
            for (int outerCounter = 0; outerCounter < 3; ++outerCounter) {
                for (int innerCounter = 0; innerCounter < ((short[]) node.slots[5])[outerCounter]; ++innerCounter) {
                    applyShortfall(((Component[][]) node.slots[4])[outerCounter][innerCounter]);
                }
            }
        } else {
            int shortfall;
            shortfall = getIntSlot(1, node) - computeWeight(node);
            // Only a positive shortfall is applied, and never while stateOf is 1.
            if (stateOf(node) != 1 && shortfall > 0) {
                applyAmount(node, shortfall, findRoot(currentTop()));
            }
        }
    }

    private static void linkNode(Component node, Component parent) {
        setCounter(2, getCounter(2, node) + 1, node);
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
        setCounter(0, getCounter(0, parent) + 1, parent);
    }

    private static void initSlots(Component rootView) {
        if (updatingMarkers) {
            return;
        }
        for (int i = 0; i < 4; ++i) {
            byte a = (byte) i;
            byte b = (byte) i;
            Component stats = statsOf(getChild3(getChild16(currentRoot())));
            Component node = (Component) rootView.slots[1];
            int value = (isPrimaryKind(a) ? readIndexed(0 + (10 + a), node) : 0);
            storeCount(b, value, stats);
        }
    }
    private static void addCounter(byte index, int count, Component node) {
        // Kind 36 keeps its counters in slot 4, other kinds in slot 2. updatingPopulation suppresses only the
        // slot-2 path.
        if (node.kind != 36) {
            if (updatingPopulation) {
                return;
            }
            ((int[]) node.slots[2])[index] += count;
            return;
        }
        ((int[])node.slots[4])[index] += count;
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
            return ((Slot) ((Component) theView.slots[2]).slots[5]) != null;
        }
        return (0 != getShortSlot(11, theView));
    }

    // A widget's event (setWidgetEnabled: -126, its enabled flag) goes to the screen shown (the root's
    // focus), whose processEvent hands it to the panels that list the widget; while no screen is
    // shown (the root is the focus) there is none to take it.
    public static void postEvent(Component event, int type, int subtype, Component target) {
        Component screen = (Component) currentRoot().slots[6];
        if (screen != currentRoot()) {
            processEvent(event, type, subtype, screen);
        }
    }

    public static void setWidgetEnabled(boolean flag, Component c) {
        // Acts only on a real change, so repeated calls post no duplicate -126 events.
        if ((flag ? 1 : 0) != getShortSlot(5, c)) {
            setShortSlot(5, (short) (flag ? 1 : 0), c);
            postEvent(c, -126, (flag ? 1 : 0), c);
            // Focus moves only when the flag is cleared and the node is in the subtree at the
            // root's slot 6.
            if (0 == getShortSlot(5, c) && containsNode((Component) currentRoot().slots[6], c)) {
                focus(c);
            }
        }
    }
    private static boolean canAdd(Component ctx) {
        if (updatingModeRecord) {
            return false;
        }
        Component history = historyOf(getChild3(getChild16(currentRoot())));
        boolean waiting = (0 < getCounter(0, history));
        // Only reached while history counter 0 is zero. A delta of ±3, ±2 or ±1 gives a 33, 25 or
        // 15 chance, and any other delta passes 0.
        if (!waiting) {
            int percent = 0;
            switch (classifyDelta(history)) {
            case -3:
            case 3:
                percent = 33;
                break;
            case -2:
            case 2:
                percent = 25;
                break;
            case -1:
            case 1:
                percent = 15;
                break;
            }
            if (chance(percent)) {
                return true;
            }
        }
        return false;
    }

    public static void measure(Component drawable) {
        BitStream font = (BitStream) drawable.slots[3];
        Component text = (Component) drawable.slots[4];
        setExtent((short) textWidth(text, 0, cStringLength((byte[]) text.slots[0]), font), heightOf(drawable), drawable);
    }
    public static void startAt(short type, int x, int y, Component item) {
        byte val;
        if (updatingGroups) {
            return;
        }
        val = (byte) tableValue(type, 0, tableOf(getChild16(currentRoot())));
        applyByte(val, item);
        item.phase = 1;
        item.mode = type;
        setIntField(3, x, item);
        setIntField(4, y, item);
        drawNode(item);
    }
    private static void decodeRows(byte[] data, Component map) {
        if (updatingTileMap) {
            return;
        }
        byte[] tiles = (byte[]) map.slots[2];
        boolean[] buildable = (boolean[]) map.slots[1];
        for (int i = 0; i < 71; ++i) {
            int rowStart = (i * 96);
            for (int j = 0; j < 96; ++j) {
                int index = rowStart + j;
                byte val = data[index];
                // Marker bytes 95..97 and 98..100 are recorded with the true or false flag
                // respectively, then replaced by a plain tile value before storing. data, tiles and
                // buildable each need at least 96 * 71 = 6816 entries.
                if (95 <= val && val <= 97) {
                    addMarker(bucketOf(val), j, i, true, map);
                    val = 0x1C;
                } else if (98 <= val && val <= 100) {
                    addMarker(bucketOf(val), j, i, false, map);
                    val = 0x2B;
                }
                tiles[index] = val;
                buildable[index] = isSolid(val);
            }
        }
    }

    public static void writeByte(byte b, Component out) {
        if (out.kind != 192) {
            ((byte[]) out.slots[2])[0] = b;
            copyBytesInto((byte[]) out.slots[2], 1, out);
            return;
        }

        int pos = getCounter(2, out);
        setCounter(2, pos + 1, out);
        ((byte[]) out.slots[1])[pos] = b;
        out.phase = 1;
    }

    public static String toText(Component value) {
        char[] chars = new char[cStringLength((byte[]) value.slots[0])];
        for (int i = 0; i < cStringLength((byte[]) value.slots[0]); ++i) {
            // Masking with 255 stops negative bytes from sign-extending, so each byte maps to a
            // char from 0 to 255.
            chars[i] = (char) (((byte[]) value.slots[0])[i] & 255);
        }
        return new String(chars);
    }
    private static void updateRegion(Component info) {
        if (updatingMarkers) {
            return;
        }
        Component region = findRoot(getChild3(getChild16(currentRoot())));
        Component node = (Component) info.slots[1];
        setRegionValue(readIndexed(8, node), region);
        setRegionPosition((byte) coordOf(true, node), (byte) coordOf(false, node), region);
    }
    public static boolean isUnlocked(byte kind, Component stats) {
        int index;
        if (isPrimaryKind(kind)) {
            index = 15 + kind;
            // -127 marks the entry as locked. Kinds outside the two accepted ranges are never
            // unlocked.
            return -127 != readIndexed(0 + index - 0, stats);
        }
        if (isInRange5to9(kind)) {
            return -127 != lookupByte((byte) (kind - 5), stats);
        }
        return false;
    }

    private static int lookupValue(byte kind, byte level) {
        // While updatingPopulation is set, every threshold reads as 0.
        if (updatingPopulation) {
            return 0;
        }
        int ret = -1;
        switch (kind) {
        case 0:
            ret = -1;
            break;
        case 1:
            // Each kind gives three thresholds. level 3 and 4 select the first two, and any other
            // level selects the third. Kind 0 and kinds outside 1..4 give -1 for all of them.
            ret = (level == 3 ? -85 : (level == 4 ? -55 : -20));
            break;
        case 2:
            ret = (level == 3 ? 40 : (level == 4 ? 60 : 75));
            break;
        case 3:
            ret = (level == 3 ? 50 : (level == 4 ? 65 : 80));
            break;
        case 4:
            ret = (level == 3 ? 50 : (level == 4 ? 70 : 85));
            break;
        }
        return ret;
    }

    // A building type's price: its catalog row's cost (column 5), as measureCost reads it.
    public static int lookupValue(int type, Component catalog) {
        return tableValue((short) type, 5, catalog);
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
            setTilt((byte) (amount <= -1 ? 2 : (amount >= 1 ? 1 : 0)), w);
            break;
        default:
            setTilt((byte) (amount <= -2 ? 2 : (amount >= 2 ? 1 : 0)), w);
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





	public static Component pickNodeByCode(int code, byte page, Component node) {
		switch (code) {
		default:
			// Codes outside 105..219 always use page 1. Code 105 keeps only pages 11, 12, 16 and
			// 17 and uses page 3 for any other page.
			if (code < 105 || code > 219) {
				return nodeForPage((byte) 1, node);
			} else {
				return nodeForPage(page, node);
			}

		case 105:
			switch (page) {
			case 11: // '\013'
			case 12: // '\f'
			case 16: // '\020'
			case 17: // '\021'
				return nodeForPage(page, node);

			default:
				return nodeForPage((byte) 3, node);
			}
		}
	}
	
	private static boolean isCellSelectable(int i, int j, Component node) {
		if (!updatingTileMap)
		{
			// The cell must be marked and free on each of layers 2 through 5.
			if ((inRange(i, j) && isCellMarked(i, j, node))) {
				return (!anyCellOccupied(i, j, 2, node)
						&& !anyCellOccupied(i, j, 3, node)
						&& !anyCellOccupied(i, j, 4, node) && !anyCellOccupied(
						i, j, 5, node));
			}
		}
		return false;
	}
	public static void buildSubNode(Component node) {
		if (updatingSession) {
			return;
		}
		node.slots[3] = buildSnapshot(childAt(2, (Component) ((Component) currentRoot()
				.slots[10]).slots[1]), node, (Component) node.slots[2]);
	}
	public static int computeStat(byte which, Component node) {
		if (updatingCity)
			return 0;
		if (isDirectStat(which))
			return (readStat((byte) (which - 0), (Component) node.slots[1]) - -100) * 100 / 200;
		if (isInRange5to9(which))
			return computeScore((byte) (which - 5), findRoot(node));
		else
			return readRaw(which, node);
	}
	public static void releaseChildNode(Component node) {
		if ((Component) node.slots[2] != null) {
			Component component = (Component) currentRoot().slots[15];
			applyAt((Component) node.slots[2], component);
			node.slots[2] = null;
		}
	}
	
	public static boolean isBusy() {
		if (updatingSession)
			return false;
		else
			return childAt(1, (Component) ((Component) currentRoot().slots[10]).slots[1]).stage != 0;
	}

    // The same test as isBusy() made on the given node: busy while its stage is set.
    public static boolean isBusy(Component node) {
        if (updatingSession)
            return false;
        return node.stage != 0;
    }
	private static int copyBytesInto(byte bytes[], int count, Component node) {
		// Appends count bytes at the write position kept in slot value 1. The target array must
		// already have room, or arraycopy throws.
		System.arraycopy(bytes, 0, (byte[]) node.slots[1],
				getCounter(1, node), count);
		setCounter(1,
				getCounter(1, node) + count, node);
		// Once the write position passes the recorded length in slot value 2, both slot values 2
		// and 3 are advanced to it.
		if (getCounter(1, node) > getCounter(
				2, node)) {
			setCounter(2,
					getCounter(1, node), node);
			setCounter(3,
					getCounter(1, node), node);
		}
		return count;
	}
	
	public static boolean isCellMarked(int i, int j, Component node) {
		if (!updatingTileMap)
		{
			if (!inRange(i, j) || isOccupied(i, j, node)
					|| isBlocked(i, j, node)) {
				return false;
			}
			boolean marked;
			if(updatingTileMap)
				marked = false;
			else marked = ((boolean[]) node.slots[1])[j * 96 + i];
	
			if (!marked) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	public static void resetSlotNode(Component node) {
		if (updatingTileMap)
		{
			return;
		}
		Component component = (Component) node.slots[3];
		if (!updatingGroups)
		{
			setShortSlot(0, (short) 51, component);
		}
		component = (Component) node.slots[5];
		component.slots[2] = null;
		component.stage = 0;
		refreshChoice(component);
	}
	
	public static boolean matchesCell(int i, int j, Component node) {
		switch (node.kind) {
		default:
			isAt(i, j, node);
			return true;

		// Kind 11 matches if any of its children matches. The default branch reports a match
		// whatever isAt returns.
		case 11: // '\013'
			for (int k = 0; k < getCounter(0, node); k++)
			{
				if (matchesCell(i, j, ((Component[]) node.slots[1])[k]))
				{
					return true;
				}
			}

			return false;

		case 31: // '\037'
		case 49: // '1'
		case 52: // '4'
		case 150: // '\226'
		case 179: // '\263'
			return isAt(i, j, node);
		}
	}
	
	public static boolean isConstant(Component node) {
		switch (node.kind)
		{
		case 48: // '0'
		case 82: // 'R'
		case 124: // '|'
		case 128: // '\200'
		case 200: // '\310'
		case 239: // '\357'
			return true;
			
		case 190: // '\276'
		case 211: // '\323'
		case 235: // '\353'
		case 51: // '3'
		case 72: // 'H'
		case 112: // 'p'
		case 137: // '\211'
		case 159: // '\237'
		case 183: // '\267'
			return isDone((Component) node.slots[12]);
		}
		
		// True only when every listed child is done, so an empty list counts as true.
		boolean done = true;
		for (int i = 0; i < getCounter(0, node); i++)
			if (!isDone(((Component[]) node.slots[2])[i]) || !done)
		{
			done = false;
		}
		return done;
	}
	
	public static void propagateToRoot(Component node) {
		// Climbs through slots[2] until it reaches kind 165. There is no null check, so the chain
		// must reach that kind.
		if (node.kind != 165) {
			propagateToRoot((Component) node.slots[2]);
			return;
		} else {
			Component component = ((Component[]) node.slots[2])[0];
			attachSlot(component,
					(Component) component.slots[2]);
			setMode(true, currentRoot());
			return;
		}
	}
	
	public static void initNodeBounds(Component component, int i, int j, int k,
			int l, Component node) {
		node.slots[0] = component;
		setIntField(0, i, node);
		setIntField(2, j, node);
		setIntField(1, k, node);
		setIntField(3,l, node);
		 component = new Component(node,
				141);
		node.slots[4] = component;
		component = new Component(node,
				141);
		node.slots[3] = component;
	}
	
	public static Component findVisibleChild(Component node) {
		Component entries[] = (Component[]) node.slots[6];
		// Scans from the last bucket down, so later entries win. If none match, the last entry is
		// returned anyway, so at least one bucket is needed.
		for (int i = getBucket(1, node) - 1; i >= 0; i--)
			if (isOn(entries[i])
					&& isOwnedBy(
							getParentNode(entries[i]),
							(Component) node.slots[9])) {
				return entries[i];
			}

		// Returned without the hasItems and owner test.
		return ((Component[]) node.slots[6])[getBucket(1, node) - 1];
	}
	
	public static byte cellValue(int i, int j, Component node) {
		switch (node.kind) {
		case 40: // '('
			if (updatingViewMap)
			{
				return 9;
			}
			// The kind 40 grid is 50 cells wide. Other grids here are indexed as 96 wide, row by
			// row.
			return ((byte[]) node.slots[7])[j * 50 + i];

		}
		if(updatingTileMap)
			return 102;
		return ((byte[]) node.slots[2])[j * 96 + i];
	}
	
	public static void appendChild2(Component component, Component node)
	{
		switch(node.kind)
		{
		// This kind list is the same set that isConstant treats specially. These kinds keep their
		// children in slots[8] with their own counter, which isFullyResolved reads. Keep the three
		// in sync.
		case 48:
		case 51: // '3'
		case 72: // 'H'
		case 82: // 'R'
		case 112: // 'p'
		case 124: // '|'
		case 128: // '\200'
		case 137: // '\211'
		case 159: // '\237'
		case 183: // '\267'
		case 190: // '\276'
		case 200: // '\310'
		case 211: // '\323'
		case 235: // '\353'
		case 239: // '\357'
		{
			Component children[] = (Component[]) node.slots[8];
			int i = getIntValue(0, node);
			setSlotCount(0, i + 1, node);

			// The array is not grown here, so it needs room for one more entry.
			children[i] = component;
			return;
		}
		
		}
		Component children[] = (Component[]) node.slots[2];
		int j = getCounter(0, node);
		setCounter(0,
				j + 1, node);
		children[j] = component;
	}
	
	public static void setShapeFromInts(int shape[], Component node) {
		int copy[] = new int[3];
		copy[0] = shape[0];
		copy[1] = shape[1];
		copy[2] = shape[2];
		short rect[] = makeShortArray((short) 0, (short) 0, (short) shape[0],
				(short) shape[1]);
		node.slots[1] = rect;
	}
	private static void applyDefaultEffect(Component node) {
		if (updatingModeRecord)
			return;
		Component history = getSlotRef(getChild3(getChild16(currentRoot())));
		history.phase = 1;
		setCounter(0,
				4, history);
		setChildBlock((byte) 8, (Component) node.slots[2]);
		refreshView();
	}
	
	public static void setSpriteParams(byte byte0, int i, int j, int k,
	   		 int l, int i1, int j1, int k1, Component node) {
		setCounter(1, i, node);
		node.stage = byte0;
		setCounter(10, j, node);
		setCounter(7, k, node);
		setCounter(8, l, node);
		setCounter(5, j1, node);
		setCounter(9, i1, node);
		setCounter(6, k1, node);
	}
	
	private static boolean hasAnyPlayable(Component node) {
		if(updatingModeRecord)
			return false;
		Component component = (Component) node.slots[1];
		boolean playable;
		// Kind 198 is queried through checkActive and other kinds through isActiveFlag. Slot 1 is
		// tried first, then slot 3.
		if(component.kind != 198)
		{
			playable = isActiveFlag(component);
		}
		else playable = checkActive(component);
		if(!playable)
		{
			component = (Component) node.slots[3];
			if(component.kind != 198)
			{
				playable = isActiveFlag(component);
			}
			else playable = checkActive(component);
			
			if(!playable)
			{
				return false;
			}
		}
		return true;
	}
	public static void updateDirectionIcon(Component node) {
		if (updatingCityView)
		{
			return;
		}
		if (readyToBuild((Component) node.slots[14]))
		{
			Component component = getChild20(currentRoot());
			byte step = (byte) getSlotRef(getChild3(getChild16(currentRoot()))).stage;
			// The sign of the stage picks the sound: positive gives 10, negative gives 9 and
			// zero gives 8.
			if (step > 0) {
				queueSound((byte) 10, true, false, component);
				return;
			}
			if (step < 0) {
				queueSound((byte) 9, true, false, component);
				return;
			} else {
				queueSound((byte) 8, true, false, component);
				return;
			}
		}
	}
	
	public static int getOffsetFor(byte direction, boolean flag, Component node) {
		switch (node.kind) {
		default:
			int offset = 0;
			// With the flag set, a per-direction correction is added on top of the base below; for
			// example direction 0 gives -7 + 20 = 13, and direction 3 gives -16 + 15 = -1.
			// Directions outside 0..3 give 0 either way.
			if (flag) {
				switch (direction) {
				case 0: // '\0'
					offset = -7;
					break;

				case 1: // '\001'
					offset = 16;
					break;

				case 2: // '\002'
					offset = 7;
					break;

				case 3: // '\003'
					offset = -16;
					break;
				}
			}
			switch (direction) {
			case 0: // '\0'
				offset += 20;
				break;

			case 1: // '\001'
				offset += 4;
				break;

			case 2: // '\002'
				offset += 0;
				break;

			case 3: // '\003'
				offset += 15;
				break;
			}
			return offset;

		case 9: // '\t'
			return 0;

		case 63: // '?'
			return 1;
		}
	}
	public static void bindLayer(Component component, int i, Component node) {
		setCounter(0, -1,
			node);
		node.slots[3] = component;
		setCounter(1,
				i, node);
		component = new Component(
				57);
		node.slots[2] = component;
		((Component) node.slots[2]).slots[5] = node;
	}
	private static void updateSelectionCount(Component node)
	{
		if (updatingMarkers)
			return;
		Component history = getSlotRef(getChild3(getChild16(currentRoot())));
		int count = countSelected(9, (Component) node.slots[1]);
		// A -127 result is stored as a count of 0.
		if (count == -127)
			count = 0;
		setCounter(1, count, history);
	}
	public static byte readByteField(Component node) {
		switch (node.kind) {
		// Kinds 14 and 172 report their stage. Every other kind reports its state.
		case 14: // '\016'
		case 172: // '\254'
			return (byte) node.stage;
		}
		return (byte) node.state;
	}
	
	public static byte classifyDelta(Component node) {
		byte category = 0;
		// Positive values map to negative classes and negative values to positive ones. Anything
		// from -15 to 15 inclusive stays 0; for example 50 gives -2, 71 gives -3 and -20 gives 1.
		if (getCounter(1, node) > 70)
			category = -3;
		else
		if (getCounter(1, node) > 30)
			category = -2;
		else
		if (getCounter(1, node) > 15)
			category = -1;
		else
		if (getCounter(1, node) < -70)
			category = 3;
		else
		if (getCounter(1, node) < -30)
			category = 2;
		else
		if (getCounter(1, node) < -15)
			category = 1;
		return category;
	}
	
	public static Component getLinkedNode(Component component) {
		switch(component.kind) {
		case 40:
			return (Component) component.slots[18]; 
			
		case 215:
			return (Component) component.slots[10]; 
		}
		if(updatingTileMap)
		{
			return null;
		}
		return (Component) component.slots[5];
		
	}
	
	public static void startPlayback(Component node) {
		try {
			// Creation and realize both run while holding the workspace object's lock. Any
			// Throwable is swallowed, so slots[2] can hold a player that failed to realize.
			synchronized(getSoundNode()) {
				Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) node.slots[0]),
						(String) node.slots[1]);
				node.slots[2] = player;
				((Player) node.slots[2]).realize();
				return;
			}
		} catch (Throwable throwable) {
			return;
		}
	}
	
	public static void resetNodeState(Component node) {
		if (updatingCityView) {
			return;
		}
		Component overlay = (Component) node.slots[12];
		// The overlay's view (kind 222's slot 1, a kind-208 card) is stopped as stopSound stops it.
		stopSound((Component) overlay.slots[1]);
		setActive(false,(Component) overlay.slots[1]);
		overlay.stage = 1;
		setIslandRoot((Component) overlay.slots[2]);
	}
	
	public static void renderNodeInto(Component component, Component node) {
		if (updatingTileMap)
		{
			return;
		}
		initPair(component, true,
				node);
		if ((byte) component.mode != 3)
		{
			copyState(component, node);
		}
		setupNode(getWidth(component),
				getHeight(component), getExtent(component),
				node);
		node.phase = 1;
	}
	
	public static void markDirty(Component node) {
		if (node.kind == 89) {
			if ((byte) node.phase == 5) {
				return;
			}
			// Kind 89 saves its current phase into state before entering phase 5. The early return
			// above stops a second call from overwriting that saved phase with 5.
			setCounter(3, 250, node);
			node.state = (byte) node.phase;
			node.phase = 5;
		} else {
			node.phase = 5;
			return;
		}
	}
	
	private static void cacheChildNodes(Component node) {
		flushNode(node);
		Component component = (Component) objectAt(16, (Component) node.slots[10]);
		node.slots[19] = component;
		component = (Component) objectAt(18,
				(Component) node.slots[10]);
		node.slots[20] = component;
	}
	
	public static int offsetForSide(Component node) {
		byte direction = (byte) lookupDirection(node.state,
				4,
				(Component) node.slots[4]);
			 switch(direction)
			 {
			 default:
				 return 0;
			 
			 case -3: 
			 case -2: 
			 case -1: 
				 return 5; 
			
			 case 3: 
			 case 2: 
			 case 1:
				 return -5;
			 }
		
	}
	
	public static void refreshSelection() {
		if (updatingSession)
		{
			return;
		}
		setToggle(false,
				lookupRef(2, (Component) ((Component) currentRoot()
						.slots[10]).slots[1]));
	}
	
	private static void attachBlock(Component component, Component node) {
		Component block = makeBlock((byte) -1, true, false, component);
		node.slots[1] = block;
		setCounter(0,
				getCounter(0, component), node);
		activate(getKindCode(component), node);
	}
	
	public static boolean containsPoint(int i, int j, Component node) {
		if (getKindCode(node) == 0)
			return false;
		// The box covers the extent cells that end at phase and stage, with the far edge
		// inclusive; for example phase 10 and extent 4 accept i from 7 to 10.
		if (i > node.phase - getExtent(node)
				&& i <= node.phase && j > node.stage - getExtent(node)
				&& j <= node.stage) {
			return true;
		} else {
			return false;
		}
	}
	
	private static short[] boundsRect(Component node) {
		int bounds[] = (int[]) node.slots[2];
		// A nonzero phase adds the offsets in bounds[4..7] to the base rectangle; for example bounds[0] =
		// 10 and bounds[4] = 2 give 12. Each sum is cast to short.
		if ((byte) node.phase != 0) {
			return makeShortArray((short) (bounds[0] + bounds[4]),
					(short) (bounds[1] + bounds[5]),
	                (short) (bounds[2] + bounds[6]),
	                (short) (bounds[3] + bounds[7]));
		} else {
			return makeShortArray((short) bounds[0], (short) bounds[1],
					(short) bounds[2], (short) bounds[3]);
		}
	}
	
	public static void ensureCapacity(int requested, Component node) {
		if (computeWeight(node) >= requested)
		{
			return;
		}
		// Grows by at least the step in slot value 0; for example weight 10, step 8 and request 12
		// gives 18, not 12. Only the first slot value 1 entries are copied.
		if (requested - computeWeight(node) < getCounter(0, 
				node)) {
			requested = computeWeight(node) + getCounter(0, node);
		}
		short grown[] = new short[requested];
		for (int j = 0; j < getCounter(1, node); j++) {
			grown[j] = ((short[]) node.slots[1])[j];
		}

		node.slots[1] = grown;
	}
	
	public static void drawNode(Component node) {
		if (updatingGroups) {
			return;
		} else {
			resetChildren((Component) node.slots[2]);
			drawTile((Component) node.slots[2],
					(byte) node.state,
					node.phase != 0, node.mode,
					getShortValue(3, node),
					getShortValue(4, node), node);
			return;
		}
	}
	
	 public static int getMoreGamesMode(simcitysocieties midlet) {
	        String impl = ((MIDlet)midlet).getAppProperty("MoreGames-Impl");
	        if (impl == null)
	            return 0;
	        // Matching ignores case. The return values are 0 for missing or unknown values and for
	        // wap without a URI, 1 for static, 2 for wap with a URI and 3 for wapstatic with a
	        // URI. Wapstatic without a URI falls back to 1.
	        impl = impl.toLowerCase();
	        if (!impl.equals("static") && !impl.equals("wap") && !impl.equals("wapstatic"))
	            return 0;
	        if (impl.equals("static"))
	            return 1;
	        String uri = ((MIDlet)midlet).getAppProperty("MoreGames-WAP-URI");
	        if (impl.equals("wap") && (uri == null || uri.trim().equals("")))
	            return 0;
	        if (impl.equals("wapstatic"))
	            return uri != null && !uri.trim().equals("") ? 3 : 1;
	        else
	            return 2;
	    }

	
	private static void releaseNodeZero(Component node) {
		if ((Component) node.slots[0] != null) {
			Component component = (Component) currentRoot().slots[15];
			applyAt((Component) node.slots[0], component);
			node.slots[0] = null;
		}
	}
	public static void setVisibilityFlag(boolean flag, Component node)
	{
		if (updatingCityView)
		{
			return;
		}
		if (isOn(node) != flag) {
			markDirty(getChildRef((Component) node.slots[15]));
			updateLock(flag, node);
		}
		Component component = (Component) node.slots[14];
		applySelection(isOn(node),
				component);
	}
	
	public static boolean allChildrenReady(Component node) {
		boolean ready;
		// Needs a non-null, ready slots[4] as well as every child ready. The loop stops at the
		// first child that is not ready.
		if ((Component) node.slots[4] != null
				&& isReady((Component) node.slots[4])) {
			ready = true;
		} else {
			ready = false;
		}
		for (int i = 0; i < getCounter(0, node); i++) {
			if (!isReady(((Component[]) node.slots[2])[i])) {
				ready = false;
				break;
			}
		}

		return ready;
	}
	
	public static void assignHomes(Component population, Component node) {
		if (updatingPopulation) {
			return;
		} else {
			Component homes[] = getChildren((byte) 0,
					node);
			int count = getGroupCount((byte) 0, node);
			Component home;
			// j keeps running across groups, so the population's slots are filled back to back. The
			// population needs at least as many slots as all group sizes added together.
			for (int j = 0, k = 0; k < count; k++) {
				home = homes[k];
				for (int occupant = 0; occupant < sizeOf(home); occupant++) {
					slotAt(j++, population).profile = home;
				}

			}

			return;
		}
	}
	private static boolean isFullyResolved(Component node) {
		boolean ready = true;
		for (int i = 0; i < getIntValue(0, node); i++)
			if (!isReady(((Component[]) node.slots[8])[i])) {
				ready = false;
				break;
			}

		if (ready && (Component) node.slots[10] != null
				&& isReady((Component) node.slots[10])) {
			return true;
		} else {
			return false;
		}
	}
	
	private static int computeScore(byte kind, Component node) {
		if (updatingPopulation)
			return 0;
		int value = computeClampedValue(kind, node);
		int base = computeClampedValue((byte) 0, node);
		if (base == 0)
			return 0;
		switch (kind) {
		case 0: // '\0'
			return 100;

		case 2: // '\002'
			return getCounter(6, node);

		case 3: // '\003'
			return getCounter(5, node);

		case 1: // '\001'
			// Same -100..100 to 0..100 mapping, but for a total value summed over base entries; for
			// example value = 0 with base = 2 gives 20000 / 400 = 50. The base == 0 return above keeps
			// this and case 4 from dividing by zero.
			return ((value - -100 * base) * 100) / (base * 200);

		case 4: // '\004'
			// Percentage of the base total; for example value = 3 and base = 4 gives 75.
			return (value * 100) / base;
		}
		return value;

	}
	private static void loadIconInto(boolean flag, Component node) {
		Component component = (Component) ((Component) node.slots[1]).slots[1];
		int i;
		if (flag) {
			i = 1;
		} else {
			i = 0;
		}
		Slot icon = (Slot) objectAt(i, component);
		node.slots[0] = icon;
	}
	
	/**
	 * Kinds 40, 215 and 217 are visited, and then the walk descends through slots[6]. The long
	 * kind list below is only passed through via slots[5] and is never visited itself. Every other
	 * kind is visited as a leaf.
	 */
	public static void walkTree(Component node, Component component) {
		switch (component.kind) {
		default:
			break;

        case 40: // '('
        case 215: // '\327'
        case 217: // '\331'
        	visitNode(node, component);
            walkTree(node, (Component) component.slots[6]);
            return;

        case 1: // '\001'
        case 42: // '*'
        case 46: // '.'
        case 50: // '2'
        case 54: // '6'
        case 74: // 'J'
        case 76: // 'L'
        case 77: // 'M'
        case 80: // 'P'
        case 87: // 'W'
        case 88: // 'X'
        case 102: // 'f'
        case 104: // 'h'
        case 108: // 'l'
        case 116: // 't'
        case 117: // 'u'
        case 127: // '\177'
        case 131: // '\203'
        case 138: // '\212'
        case 143: // '\217'
        case 155: // '\233'
        case 157: // '\235'
        case 162: // '\242'
        case 174: // '\256'
        case 177: // '\261'
        case 182: // '\266'
        case 205: // '\315'
        case 228: // '\344'
        case 230: // '\346'
        case 238: // '\356'
        case 244: // '\364'
            if ((Component) component.slots[5] != null)
            {
                walkTree(node, (Component) component.slots[5]);
            }
            return;
        }
		visitNode(node, component);
	}
	
	public static boolean containsFlagged(Component node) {
		// A kind 203 node counts as flagged if any descendant is flagged. Any other node counts as
		// flagged if its phase is nonzero.
		if (node.kind == 203) {
			int i = 0;
			do {
				if (i >= getCounter(0, node))
					break;
				if (containsFlagged(((Component[]) node.slots[2])[i])) {
					return true;
				}
				i++;
			} while (true);
		} else {
			return node.phase != 0;
		}
		return false;
	}
	private static void processContext(BitStream bitstream, Component node) {
		if (updatingOther)
		{
			return;
		}
		assignPlayer(bitstream, node);
		emitOpcode((short) 165,
				((BitStream) node.slots[0]).code);
		switch (node.kind)
		{
		case 13: // '\r'
			propagateUp(node);
			break;

		default:
			updateText(node);
			break;
		}
	}
	

    // ---- node layouts and slot accessors ----

    public static void setCounter(int index, int value, Component node) {
        ((int[]) node.slots[0])[index] = value;
    }

    // int[] in slot 1 (kinds 94, 214, 225).
    public static int findIndex(int index, Component node) {
        return ((int[]) node.slots[1])[index];
    }

    public static void setIndex(int index, int value, Component node) {
        ((int[]) node.slots[1])[index] = value;
    }

    public static void setIndex(int value, Component node) {
        if (updatingSession) return;
        node.phase = (short) value;
    }

    public static int getCount(Component node) {
        return getCounter(0, node);
    }

    // short[] in slot 3 (kinds 31, 179).
    public static void setCode(int index, short value, Component node) {
        ((short[]) node.slots[3])[index] = value;
    }

    // short[] in slot 9 (kinds 42, 143, 157, 238); kind 244 keeps it in slot 8.
    public static void setShortField(int index, short value, Component node) {
        ((short[]) node.slots[node.kind == 244 ? 8 : 9])[index] = value;
    }

    // ---- text (kind 78: zero-terminated byte[] in slots[0]) ----

    // Grows the text's byte[] (slots[0]) to hold length characters and the terminator, keeping its
    // content; appendBytes writes into slots[0] after this (ensureCapacity is the short-list form).
    public static void ensureTextCapacity(int length, Component text) {
        byte[] old = (byte[]) text.slots[0];
        if (old.length > length) return;
        byte[] bytes = new byte[length + 1];
        System.arraycopy(old, 0, bytes, 0, old.length);
        text.slots[0] = bytes;
    }

    public static void fillBytes(byte[] source, int offset, int length, Component node) {
        byte[] text = new byte[length + 1];
        System.arraycopy(source, offset, text, 0, length);
        node.slots[0] = text;
    }

    public static boolean sameKind(short kind, short expected) {
        return kind == expected;
    }

    public static boolean equalsNode(Component other, Component node) {
        byte[] a = (byte[]) other.slots[0];
        byte[] b = (byte[]) node.slots[0];
        int length = cStringLength(a);
        if (length != cStringLength(b)) return false;
        for (int i = 0; i < length; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    public static Component fromString(String text) {
        byte[] bytes = text.getBytes();
        Component node = new Component(78);
        fillBytes(bytes, 0, bytes.length, node);
        return node;
    }

    public static Component fromChar(byte value) {
        Component node = new Component(78);
        fillBytes(new byte[] {value}, 0, 1, node);
        return node;
    }

    // The second text, then the first: the kind-25 stream's name, "." after "/" after the source,
    // is "/gamelib." (an absolute resource name, as getResourceAsStream on System.out's class needs).
    public static Component concat(Component first, Component second) {
        byte[] a = (byte[]) second.slots[0];
        byte[] b = (byte[]) first.slots[0];
        int lengthA = cStringLength(a);
        int lengthB = cStringLength(b);
        byte[] joined = new byte[lengthA + lengthB];
        System.arraycopy(a, 0, joined, 0, lengthA);
        System.arraycopy(b, 0, joined, lengthA, lengthB);
        Component node = new Component(78);
        fillBytes(joined, 0, joined.length, node);
        return node;
    }

    public static void setByteValue(byte value, Component node) {
        node.state = value;
    }

    // ---- geometry: x = state, y = mode, width = short 0, height = stage ----

    public static short getLeft(Component node) {
        return node.state;
    }

    // Size nodes (229, 224, 47) keep the width in phase.
    public static short getWidth(Component node) {
        if (node.kind == 229 || node.kind == 224 || node.kind == 47) return node.phase;
        return ((short[]) node.slots[0])[0];
    }

    public static short getHeight(Component node) {
        return node.stage;
    }

    public static short slotY(int frame, Slot slot) {
        return slot.values[(frame << 3) + 5];
    }

    public static boolean hitTest(Component event, int x, int y, Component node) {
        if (node == null) return false;
        return x >= node.state && x < node.state + getWidth(node) && y >= node.mode && y < node.mode + node.stage;
    }

    public static void setOrigin(int x, int y, Component node) {
        node.state = (short) x;
        node.mode = (short) y;
    }

    public static short[] getRectOf(Component node) {
        return new short[] {node.state, node.mode, getWidth(node), node.stage};
    }

    // True when a width × height rectangle at rect's origin lies inside target.
    public static boolean checkRect(short[] rect, int width, int height, Component target) {
        return rect[0] >= target.state && rect[1] >= target.mode
                && rect[0] + width <= target.state + getWidth(target) && rect[1] + height <= target.mode + target.stage;
    }

    // Marks a size × size square of the 96-wide map flags.
    public static void markCell(int x, int y, int size, boolean flag, Component map) {
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < size; i++) {
                setFlag(x + i, y + j, flag, map);
            }
        }
    }

    // ---- links ----

    public static void setParent(Component parent, Component node) {
        node.slots[2] = parent;
    }

    // Kind 60: attachContent (content in slot 2; a fresh one also gets its
    // kind-94 groups in slot 0 and its kind-125 population in slot 1).
    public static void setSource(Component source, boolean flag, Component node) {
        attachContent(source, flag, node);
    }

    public static void setSource(Component source, Component node) {
        if (updatingTileMap) return;
        node.slots[1] = source;
    }

    public static void setTarget(Component target, Component node) {
        if (updatingTileMap) return;
        node.slots[5] = target;
    }

    public static void attachSlot(Object item, Component node) {
        node.slots[1] = item;
    }

    public static void bindParent(Component node, Component parent) {
        setParent(parent, node);
    }

    // Kind 89 also links back from the first node.
    public static void finishLink(Component node) {
        Component first = (Component) node.slots[1];
        if (first != null) first.slots[5] = node;
    }

    // copyPair links a new screen to the display (kind 203), where it is shown (attachTo);
    // elsewhere the first node is linked to the second through its slot 5.
    public static void link(Component first, Component second) {
        if (second.kind == 203) {
            attachTo(first, second);
            return;
        }
        first.slots[5] = second;
    }

    public static void linkSlots(Component first, Component second, byte value, Component node) {
        node.slots[2] = first;
        node.slots[3] = second;
        setShortSlot(0, value, node);
    }

    // Kinds 209 and 24: the parent in slot 7 (kind 24 builds its kind-69 part from it, rewrite),
    // then four ints in their int slot 1 (setupNode). Slot 2 is the pack that rewrite takes (115)
    // and isReady waits for: a parent there made isReady climb back into the screen for ever.
    public static void setParentAndNext(Component parent, int x, int y, int width, int height, Component node) {
        node.slots[7] = parent;
        int[] ints = (int[]) node.slots[1];
        ints[0] = x;
        ints[1] = y;
        ints[2] = width;
        ints[3] = height;
    }

    // Kinds 44, 79, 144 and 170: source node, value and a size in int slot 2.
    public static void setSizedValue(Component source, short value, int first, int second, Component node) {
        node.slots[1] = source;
        node.state = value;
        ((int[]) node.slots[2])[0] = first;
        ((int[]) node.slots[2])[1] = second;
    }

    // Kind 66, a record: the store's name in slot 3, a buffer of size bytes in slot 1 (slot 2 is
    // writeByte's one byte), read and written from after the checksum header (ints 1 and 2: the
    // position and the length, as copyBytesInto and readNextByte keep them).
    public static void setRegion(Component source, byte value, int size, boolean flag, Component node) {
        node.slots[3] = source;
        node.slots[1] = new byte[size];
        node.slots[2] = new byte[1];
        node.state = value;
        setCounter(0, size, node);
        setCounter(1, headerSize(), node);
        setCounter(2, headerSize(), node);
        node.phase = (short) (flag ? 1 : 0);
    }

    // Bound nodes (59, 105, 126, 145, 149, 234): the panel's rectangle and the sprite sheet.
    public static void setBoundsForNode(Component panel, Slot slot, Component node) {
        node.slots[1] = panel;
        node.slots[3] = slot;
        node.state = panel.state;
        node.mode = panel.mode;
        setShortSlot(0, getWidth(panel), node);
        node.stage = panel.stage;
    }

    // A screen stack (kind 203 with its length in counter 0, linkNode) is emptied, each screen
    // giving its packs back (dispatchCommand -104/-103 then push the next screen alone).
    public static void detach(Component node) {
        if (node.kind == 203) {
            Component left;
            do {
                left = leaveTop(node);
            } while (left != null);
            return;
        }
        node.slots[2] = null;
    }

    public static void detach(Component child, Component node) {
        if (child.slots[2] == node) child.slots[2] = null;
    }

    public static void remove(Component node) {
        node.slots[0] = null;
    }

    public static void register(Component node) {
        addToList(node, (Component) currentRoot().slots[8]);
    }

    public static void registerPrimary(Component node) {
        register(node);
    }

    public static void register(int id, int key, Component list) {
        setCounter(id, key, list);
    }

    public static Component resolveRef(Component node) {
        return getChild3(node);
    }

    public static Component lookupChild(Component node) {
        return getChild3(node);
    }

    // ---- flags and state ----

    public static void activate(Component node) {
        if (updatingInfoPanel) return;
        setActive(true, node);
    }

    // Stores the kind code that getKindCode reads back.
    public static void activate(byte code, Component node) {
        node.state = code;
    }

    // A new title bar (kind 7, its constructor's call) also gets the two item slots that
    // rewriteNode 7 fills (slots[0]) and the two drawn widgets that release 7 frees (slots[2]).
    public static void setEnabled(boolean enabled, Component node) {
        if (node.kind == 7 && node.slots[0] == null) {
            node.slots[0] = new Component[2];
            node.slots[2] = new Component[2];
        }
        if (updatingOther) return;
        node.stage = (short) (enabled ? 1 : 0);
    }

    public static void setVisible(boolean visible, Component node) {
        if (updatingCity || updatingMarkers) return;
        node.phase = (short) (visible ? 1 : 0);
        // A new kind-81 record (new Component(81), as a new city makes it) takes the parts that
        // readNode reads for a saved one (Component(false, 81)), in their first state: 107, 198,
        // 142 and 214; release 81 and the city's turn use them.
        if (visible && node.kind == 81) {
            node.slots[0] = new Component(107);
            node.slots[1] = new Component(198);
            node.slots[2] = new Component(142);
            node.slots[3] = new Component(214);
        }
    }

    public static boolean isOpen(Component node) {
        if (node.kind == 25) return node.slots[3] != null;
        return node.phase != 0;
    }

    public static void open(Component node) {
        node.phase = 1;
        node.stage = 0;
    }

    // The last step of rewrite for the screens 117, 177 and 244: none of their other steps takes the
    // screen's own pack (int 1), yet isReady (allChildrenReady: slot 4) and rewriteNode (items of
    // slot 4) read it and release (releaseHandles) gives it back; so it is taken here with the
    // children in slots[2], as initDefault does for the other screens.
    public static void finish(Component node) {
        initDefault(node);
        node.stage = 1;
    }

    public static boolean checkFlag(boolean fallback, Component node) {
        return fallback || node.phase != 0;
    }

    // A percentage chance.
    public static boolean checkFlag(int percent) {
        return nextRandom((short) 1, (short) 100) <= percent;
    }

    public static boolean checkReady(Component node) {
        return node != null && node.stage != 0;
    }

    public static boolean isFlagSet() {
        return active;
    }

    public static void markChild(boolean flag, Component node) {
        node.phase = (short) (flag ? 1 : 0);
    }

    public static void setLayer(byte layer, Component node) {
        if (updatingCityView) return;
        node.mode = layer;
    }

    public static void setLevelValue(byte level, Component node) {
        node.stage = level;
    }

    public static void setUpdating(boolean updating, Component root) {
        root.stage = (short) (updating ? 1 : 0);
    }

    public static void setWaiting(boolean waiting, Component node) {
        node.phase = (short) (waiting ? 1 : 0);
    }

    public static void beginUpdate(Component root) {
        setUpdating(true, root);
    }

    // Buffers 148/168 keep their capacity in field 1.
    public static void setCapacity(int capacity, Component node) {
        setCounter(1, capacity, node);
    }

    public static void setCapacity(byte index, int capacity, Component node) {
        if (updatingPopulation) return;
        setCounter(index, capacity, node);
    }

    public static void setRange(int first, int second, int third, Component node) {
        if (updatingGroups) return;
        setIntValue(0, first, node);
        setIntValue(1, second, node);
        setIntValue(2, third, node);
    }

    public static void invalidate(Component node) {
        requestRepaint(true, node);
    }

    public static void invalidate(boolean flag, Component node) {
        requestRepaint(flag, node);
    }

    public static void refresh(Component node) {
        invalidate(node);
    }

    // ---- views ----

    public static Component getSelected(Component root) {
        return (Component) getChild16(root).slots[3];
    }

    public static Component getSelection(Component view) {
        return (Component) view.slots[2];
    }

    public static Component getView(Component workspace) {
        return getChild3(workspace);
    }

    public static Component getCursor(Component root) {
        return (Component) root.slots[4];
    }

    public static Component getRegion(Component root) {
        return (Component) root.slots[7];
    }

    public static void showDefault(Component node) {
        setActive(true, node);
    }

    public static int getIndex(Component node) {
        return findIndex(0, node);
    }

    public static int getIndex(int index, Component node) {
        return getCounter(index, node);
    }

    // Kind 94: the flat index picks the row (stage) and the column (int slot 1, index 1).
    public static void selectRow(int index, Component node) {
        node.stage = (short) (index / 200);
        setIndex(1, index % 200, node);
    }

    public static int slotOffset(byte index, Component node) {
        return index;
    }

    // The settings (kind 97, setMode) answer with the language's place in their byte table, -1
    // when the language is not there; other nodes with their counter.
    public static int resolveIndex(int index, Component node) {
        if (node.kind == 97) {
            return languageIndex((byte) index, node);
        }
        return getCounter(index, node);
    }

    public static boolean hasAttribute(short row, byte attribute, Component table) {
        return tableValue(row, 12, table) == attribute;
    }

    // The width a character takes in a line (charWidth, wrapText): a font's data holds each
    // character's advance and spacing the gap put before every character but a line's first, as
    // drawText draws them (readFont).
    public static int charAdvance(byte[] data, byte index, boolean first, boolean second, boolean third, int spacing) {
        return (data[index & 0xFF] & 0xFF) + (first ? 0 : spacing);
    }

    // ---- sprites ----

    // Frame shorts: 0, 1 source x/y, 2, 3 width/height, 4, 5 offset; width or height 0 means the whole frame.
    public static void drawSprite(int frame, Component target, short x, short y, short width, short height, boolean flipX, boolean flipY, Slot slot) {
        if (slot == null || slot.image == null) return;
        int b = frame << 3;
        short[] v = slot.values;
        int w = width == 0 || width > v[b + 2] ? v[b + 2] : width;
        int h = height == 0 || height > v[b + 3] ? v[b + 3] : height;
        int transform = flipX ? (flipY ? javax.microedition.lcdui.game.Sprite.TRANS_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR)
                : (flipY ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180 : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        ((Graphics) target.slots[2]).drawRegion(slot.image, v[b], v[b + 1], w, h, transform, x + v[b + 4], y + v[b + 5], Graphics.TOP | Graphics.LEFT);
    }

    public static Component newSprite(Component sheet, short id, int x, int y, boolean bound) {
        Component sprite = new Component(99);
        sprite.slots[1] = sheet;
        sprite.phase = id;
        setOrigin(x, y, sprite);
        return sprite;
    }

    public static void buildTree(Component node) {
        walkTree(node, node);
    }

    // Mirror of writeRecord case 94: per group a count and that many buildings (kind 170, of the
    // catalog of the owner's session; the six-byte default record: phase and stage their tile, int 1
    // of slot 2 their occupants, state, mode, int 0 their construction), then the padding up to 200.
    public static Component buildTree(Component reader, Component snapshot, Component owner) {
        Component groups = new Component(94);
        if (updatingGroups) {
            return groups;
        }
        int total = 0;
        for (int g = 0; g < 3; g++) {
            int count = readShort(reader);
            for (int i = 0; i < count; i++) {
                Component building = new Component((Component) null, 170);
                building.slots[4] = tableOf((Component) owner.slots[4]);
                building.phase = readNextByte(reader);
                building.stage = readNextByte(reader);
                setIntSlot2(1, readNextByte(reader), building);
                building.state = readNextByte(reader);
                building.mode = readNextByte(reader);
                setIntSlot2(0, readNextByte(reader), building);
                ((Component[][]) groups.slots[4])[g][i] = building;
            }
            ((short[]) groups.slots[5])[g] = (short) count;
            total += count;
        }
        for (; total < 200; total++) {
            for (int j = 0; j < 6; j++) {
                readNextByte(reader);
            }
        }
        return groups;
    }

    // ---- stream (kind 25) ----

    public static void seek(int chunk, Component stream) {
        closeStream(stream);
        setCounter(0, chunk, stream);
        loadResource(chunk, stream);
    }

    // Moves a stream to a position in the whole file: the chunk that holds it (counter 3 is the
    // chunk size) is opened and the bytes before the position are read past.
    public static void seekTo(int position, Component stream) {
        int size = getCounter(3, stream);
        int chunk = size > 0 ? position / size : 0;
        seek(chunk, stream);
        int skip = position - chunk * size;
        readFully(new byte[skip], 0, skip, stream);
    }

    public static void finish(int chunk, Component stream) {
        seek(chunk, stream);
    }

    // ---- layout initialisers called by Component's constructors ----

    public static void initHeader(Component node) {
        setShortSlot(0, (short) 0, node);
        node.phase = 1;
    }

    public static void initBody(Component node) {
        initHeader(node);
    }

    public static void initMarks(Component node) {
        node.stage = 0;
    }

    // Kinds 40, 215 and 217 (the kind-217 layout): slot 6 links the view to the game session (root
    // slot 16), the one node that rewrite, rewriteNode, release and isReady (hasLinked) reach
    // through it: rewriteNode's kind-58 case has no other way in, and kind 177 rewrites its new
    // kind-40 map at once.
    public static void initLinks(Component node) {
        initHeader(node);
        node.slots[6] = getChild16(currentRoot());
    }

    public static void initGroup(Component node) {
        initHeader(node);
    }

    public static void initGrid(Component node) {
        initHeader(node);
    }

    public static void initFlagged(boolean flag, Component node) {
        initHeader(node);
        node.mode = (short) (flag ? 1 : 0);
    }

    public static void initLevel(int id, Component node) {
        initHeader(node);
        setIntValue(3, id, node);
        node.slots[8] = new Component[8];
    }

    // A panel (the kinds whose children appendChild2 keeps in slots[8], their count int 0): its
    // pack's id in int 1, which prepare asks for.
    public static void initWithKind(int id, Component node) {
        initHeader(node);
        setIntValue(1, id, node);
        node.slots[8] = new Component[8];
    }

    public static void setup(int id, Component node) {
        initLevel(id, node);
    }

    public static void initCollections(Component node) {
        node.slots[2] = new Component[8];
    }

    public static void initSection(Component node) {
        initCollections(node);
    }

    public static void initTools(Component node) {
        initCollections(node);
    }

    // A panel that prepare gave its pack (slot 10) binds its children (slots[8]) with it.
    public static void initPanel(Component node) {
        if (node.slots.length > 10 && node.slots[10] != null && node.slots[8] instanceof Component[]) {
            initFrame(node);
            return;
        }
        initCollections(node);
    }

    public static void initLevels(Component node) {
        node.slots[1] = null;
    }

    public static void initBuffer(Component node) {
        setCounter(1, 0, node);
        setCounter(2, 0, node);
    }

    public static void resetEntry(byte index, Component node) {
        ((byte[]) node.slots[1])[index] = 0;
        ((int[]) node.slots[2])[index] = 0;
        ((int[]) node.slots[4])[index] = 0;
    }

    // The people a node holds: a building's occupants (int 1 of slot 2), the population's citizens
    // (counter 7, the units that simulateUnits handles and addWorkers adds to).
    public static int getSlotValue(Component node) {
        return node.kind == 125 ? getCounter(7, node) : readCounter(1, node);
    }

    // Other names for objectAt and fromString.
    public static Object getItem(int index, Component pack) {
        return objectAt(index, pack);
    }

    public static Component encodeString(String text) {
        return fromString(text);
    }

    // ---- node fields, lists, panels and drawing ----

    // Slot 0 holds the node's fields: int[] on most kinds, short[] on layout kinds such as 40.
    public static void setIntField(int index, int value, Component node) {
        // Under the guard that dispatchUpdate raises for kind 58, its setPosition leaves the
        // session (int[1] in slot 0) alone.
        if (updatingSession && node.kind == 58) {
            return;
        }
        if (node.slots[0] instanceof short[]) {
            ((short[]) node.slots[0])[index] = (short) value;
            return;
        }
        ((int[]) node.slots[0])[index] = value;
    }

    public static byte getByte(int index, Component node) {
        return (byte) ((int[]) node.slots[0])[index];
    }

    public static void adjust(int index, int delta, Component node) {
        ((int[]) node.slots[0])[index] += delta;
    }

    // Position kept in int fields 0 and 1, as setPosition writes it.
    public static int getPosition(Component node) {
        return ((int[]) node.slots[0])[0];
    }

    public static int xOf(Component node) {
        return ((int[]) node.slots[0])[0];
    }

    public static int yOf(Component node) {
        return ((int[]) node.slots[0])[1];
    }

    public static void setBit(boolean on, int bit, Component node) {
        int v = getCounter(0, node);
        setCounter(0, on ? v | 1 << bit : v & ~(1 << bit), node);
    }

    public static void setOption(int option, boolean on, Component node) {
        setBit(on, option, node);
    }

    public static void setValue(int index, int value, Component node) {
        ((int[]) node.slots[0])[index] = value;
    }

    public static void setValue(Component node, int value) {
        if (updatingPopulation) {
            return;
        }
        setValue(0, value, node);
    }

    // int slot 2, the slot setIntSlot2 writes
    public static int readCounter(int index, Component node) {
        return ((int[]) node.slots[2])[index];
    }

    // short slot 0
    public static short getShort(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    // The one-argument form is the height (stage), beside getShortD's width.
    public static short getShort(Component node) {
        return node.stage;
    }

    public static short getShortField(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    // Reads back what setShortSlot stored (see rewrite).
    public static short getShortValue(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    public static short getShortValue(Component node) {
        return getShortValue(0, node);
    }

    // Codes: mode is the code, state the kind code.
    public static byte getKindCode(Component node) {
        return (byte) node.state;
    }

    public static short getCode(Component node) {
        return node.mode;
    }

    public static void writeCode(byte code, Component cell) {
        cell.mode = code;
    }

    public static byte idOf(Component node) {
        return (byte) node.state;
    }

    // Random, sizes and maths
    public static int sizeOf(byte index) {
        return tileCounts[index];
    }

    // A home's occupants, as assignHomes gives them their profile.
    public static int sizeOf(Component group) {
        return getSlotValue(group);
    }

    public static int combine(int first, int second) {
        return first + second;
    }

    public static int maxOf(byte index, Component node) {
        return ((int[]) node.slots[3])[index];
    }

    public static void applyAmount(byte type, int amount, byte mode, Component node) {
        if (updatingGroups) {
            return;
        }
        adjustStat(type, amount, node);
    }

    // Passes a positive shortfall on to the target's stat 7.
    public static void applyAmount(Component source, int amount, Component target) {
        adjustStat((byte) 7, amount, target);
    }

    public static void applyLevel(int level, boolean notify, Component target) {
        setLevel(level, target);
        if (notify) {
            invalidate(target);
        }
    }

    public static int getProgress(Component node) {
        return getCounter(0, node);
    }

    public static int getTotal(Component node) {
        return getCounter(1, node);
    }

    public static int indexOf(byte value, Component node) {
        short[] values = (short[]) node.slots[0];
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // Sound channels: the Player sits in slots[2] of a clip (kind 166). A channel (kind 13) stops the
    // clip on it (slot 0); the holder whose slot 0 is the sound entry stops the entry's channel.
    public static void stop(Component node) {
        synchronized (getSoundNode()) {
            if (node != null && node.kind == 13) {
                Object on = node.slots[0];
                stop(on instanceof BitStream ? ((BitStream) on).channel : (Component) on);
            } else if (node != null && node.slots[2] instanceof Player) {
                try {
                    ((Player) node.slots[2]).stop();
                } catch (Exception e) {}
            }
        }
    }

    public static void deallocate(Component node) {
        synchronized (getSoundNode()) {
            if (node != null && node.slots[2] instanceof Player) {
                ((Player) node.slots[2]).deallocate();
            }
        }
    }

    // Record store: the name is the node's text.
    public static String storeName(Component node) {
        return toText(node);
    }

    // Exit: tears the screen node's tree down (lastNode may be null).
    public static void shutdown(Component node) {
        if (node == null) {
            return;
        }
        walkTree(null, node);
    }

    // Tile map: tiles in slots[7], 50 a row.
    // The 50 x 45 tile map covers the building window of inRange, columns 23..72 and rows 13..57.
    public static boolean isEmpty(int column, int row, Component map) {
        return ((byte[]) map.slots[7])[column - 23 + (row - 13) * 50] == 0;
    }

    // On the terrain (kind 106, read by isCellMarked) a cell is occupied when a building of its
    // ground chain covers it; the tile maps keep tiles in slots[7], 50 a row.
    public static boolean isOccupied(int column, int row, Component map) {
        if (map.kind == 106) {
            return getBuildingAt(column, row, map) != null;
        }
        return !isEmpty(column, row, map);
    }

    public static boolean isOccupied(int column, int row, int size, Component map) {
        return isOccupied(column, row, map);
    }

    public static short rowOf(Component node) {
        return node.mode;
    }

    // Text building
    // copyBytesTo's copy: the text node out receives these bytes as its whole content.
    public static void write(byte[] bytes, int offset, int length, Component out) {
        fillBytes(bytes, offset, length, out);
    }

    public static Component nodeFor(int id, int capacity) {
        Component text = new Component(78);
        ensureTextCapacity(capacity, text);
        Object entry = getItem(id, (Component) currentRoot().slots[15]);
        if (entry instanceof Component) {
            appendBytes((byte[]) ((Component) entry).slots[0], text);
        }
        return text;
    }

    public static void connect(Component item, Component target) {
        target.slots[1] = item;
        invalidate(target);
    }

    public static void connect(Component first, Component second, Component target) {
        if (updatingCity) {
            return;
        }
        wireNodes(first, second, target);
    }

    // Menus and lists: counter 0 is the selection, counter 1 the count, slots[8] the items.
    public static void rebuild(Component menu) {
        Component[] items = (Component[]) menu.slots[8];
        for (int i = 0; i < getCounter(1, menu); i++) {
            if (items[i] != null) {
                setActive(i == getCounter(0, menu), items[i]);
            }
        }
    }

    public static void selectIndex(int index, Component menu) {
        setCounter(0, index, menu);
        rebuild(menu);
    }

    public static int currentIndex(Component node) {
        return node.state;
    }

    public static Component itemAt(int index, Component list) {
        return (Component) objectAt(index, list);
    }

    public static int itemCount(Component list) {
        return getCounter(1, list);
    }

    public static int pendingCount(Component selection) {
        return getCounter(0, selection);
    }

    public static int hiddenCount(Component view) {
        return getCounter(0, view);
    }

    // Lists and views (kind 139): slots[6] holds the entries, bucket 1 their count, bucket 2 the
    // selected one (resolveTarget).
    public static Component childAt(int index, Component node) {
        return ((Component[]) node.slots[6])[index];
    }

    public static Component findEntry(int index, Component node) {
        return childAt(index, node);
    }

    // A map's (kind 106) selection is its kind-35 node in slot 5, whose slot 2 holds the selected
    // entity (drawAll); other nodes keep theirs in slot 1.
    public static Component selectionOf(Component node) {
        return (Component) node.slots[node.kind == 106 ? 5 : 1];
    }

    public static Component activeView(Component node) {
        return (Component) node.slots[2];
    }

    public static Component focusOf(Component node) {
        return (Component) node.slots[3];
    }

    // A city's status is its kind-194 node in slot 7: int 1 the mood, stage its step, phase on or
    // off (buildSnapshot and writeRecord keep them). Other nodes (the session) keep it in slot 4.
    public static Component statusOf(Component node) {
        return (Component) node.slots[node.kind == 10 ? 7 : 4];
    }

    public static Component extract(Component node) {
        return (Component) node.slots[1];
    }

    public static void apply(Component data, Component node) {
        node.slots[1] = data;
        invalidate(node);
    }

    public static boolean isSet(Component node) {
        return node.phase != 0;
    }

    public static boolean isShown(Component node) {
        return node.phase != 0;
    }

    public static boolean isSelected(Component node) {
        return node.stage != 0;
    }

    public static boolean canInteract() {
        return !isBusy();
    }

    public static void deactivate(Component node) {
        setActive(false, node);
    }

    public static void notifyChild(boolean closed, Component node) {
        if (node != null) {
            invalidate(node);
        }
    }

    // On the screens (kind 160, dispatchCommand -106/-96) the top screen is dismissed and the one
    // below it shown again; other nodes close.
    public static void dismiss(Component node) {
        if (node.kind == 160) {
            popScreen(node);
            return;
        }
        close(true, node);
    }

    // The release of the list screens (kinds 54, 77, 80, 108, 138, 162): like recycle, their pack
    // and their children's packs go back, and the view is closed.
    public static void closeView(Component node) {
        recycle(node);
        close(false, node);
    }

    public static void clear(Component node) {
        node.slots[7] = null;
    }

    public static void flush(Component node) {
        invalidate(node);
    }

    public static void flush() {
        flush(currentRoot());
    }

    public static void dispose(Component node) {
        if (node != null) {
            release(node);
        }
    }

    public static void discard(boolean release, Component item) {
        if (release) {
            dispose(item);
        }
    }

    public static void discard(Component item) {
        discard(true, item);
    }

    public static void freeHandle(Element handle) {
        handle.source = null;
        handle.target = null;
    }

    public static void attach(Component parent, Component item) {
        addChild(item, parent);
    }

    // Kind 208's link (kind 188) is attached to it at a position: the owner link and field 0,
    // which release 208 undoes (releaseLinked detaches it, field 0 goes back to -1).
    public static void attach(Component parent, int index, Component child) {
        setParent(parent, child);
        setCounter(0, index, child);
    }

    // The list screens (kinds 42 and 238 through resetAlt, 143 and 157 through resetBuffer) append
    // their children to the list in slots[2] right after this (appendChild2).
    public static void initBase(Component node) {
        if (node.kind == 42 || node.kind == 238 || node.kind == 143 || node.kind == 157) initCollections(node);
        node.state = 0;
        node.phase = 0;
        node.stage = 0;
        // The map layers (kinds 146 and 176) take their two packs (loadFrames): the building
        // sheets in slot 5, the landmark in slot 6. No code names their ids; 22 and 23 are the
        // free ids beside the overlay's 21.
        if (node.kind == 146 || node.kind == 176) {
            node.slots[5] = allocate(22, (Component) currentRoot().slots[15]);
            node.slots[6] = allocate(23, (Component) currentRoot().slots[15]);
        }
    }

    public static void resetLeaf(Component leaf) {
        leaf.phase = 0;
    }

    public static void refreshLeaf(Component leaf) {
        invalidate(leaf);
    }

    public static void refreshChoice(Component node) {
        invalidate(node);
    }

    public static void markChanged(boolean changed, Component node) {
        node.stage = (short) (changed ? 1 : 0);
    }

    public static void markChanged(int x, int y, byte type, byte value, Component node) {
        if (updatingViewMap) {
            return;
        }
        markChanged(true, node);
    }

    // Widget geometry: x = state, y = mode, width = short 0, height = stage.
    public static short getX(Component node) {
        return node.state;
    }

    public static short getY(Component node) {
        return node.mode;
    }

    public static void moveTo(int x, int y, Component node) {
        node.state = (short) x;
        node.mode = (short) y;
    }

    public static void moveTo(int x, int y, boolean animate, Component node) {
        if (updatingTileMap) {
            return;
        }
        moveTo(x, y, node);
    }

    public static void moveTo(int column, int row, int size, boolean snap, Component cursor) {
        moveTo(column, row, snap, cursor);
    }

    public static void setBounds(int x, int y, int width, int height, Component node) {
        setRect((short) x, (short) y, (short) width, (short) height, node);
        invalidate(node);
    }

    public static void setOffset(int dx, int dy, Component node) {
        int[] bounds = (int[]) node.slots[2];
        bounds[4] = dx;
        bounds[5] = dy;
    }

    public static void setOffset(int value, Component node) {
        setOffset(value, value, node);
    }

    public static void layout(Component node) {
        invalidate(node);
    }

    public static Component currentScreen() {
        return currentRoot();
    }

    public static void repaint(boolean all, Component screen) {
        requestRepaint(all, screen);
    }

    public static void repaint(Component screen) {
        repaint(true, screen);
    }

    public static void redraw(Component node) {
        invalidate(node);
    }

    // ---- resource packs (acquire in rewrite, bind in rewriteNode, free in release) ----

    // The variant of the current language: its code, the settings' phase (getState).
    private static byte languageVariant() {
        return (byte) getState((Component) currentRoot().slots[19]);
    }

    // Takes pack id from the library (kind 71), loading it on first use; the bucket's byte table
    // counts the takers of each entry.
    public static Component allocate(int id, Component cache) {
        byte variant = languageVariant();
        Component entry = loadNode(id, variant, cache);
        ((byte[]) pickNodeByCode(id, variant, cache).slots[0])[normalizeCode(id)]++;
        return entry;
    }

    // Gives back a pack taken with allocate; the last give-back unloads it (release of kind 65).
    public static void applyAt(Component entry, Component cache) {
        if (entry == null) return;
        Component[] buckets = (Component[]) cache.slots[3];
        for (int b = 0; b < buckets.length; b++) {
            Component[] entries = (Component[]) buckets[b].slots[1];
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] == entry) {
                    byte[] uses = (byte[]) buckets[b].slots[0];
                    if (uses[i] > 0 && --uses[i] == 0) release(entry);
                    return;
                }
            }
        }
    }

    // A pack's language is its bucket's code (state, setByteValue); a settings node's is its phase.
    public static int languageOf(Component node) {
        Component[] buckets = (Component[]) ((Component) currentRoot().slots[15]).slots[3];
        for (int b = 0; b < buckets.length; b++) {
            Component[] entries = (Component[]) buckets[b].slots[1];
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] == node) return buckets[b].state;
            }
        }
        return node.phase;
    }

    // The settings (kind 97) keep the current language code in phase.
    public static int getState(Component settings) {
        return (byte) settings.phase;
    }

    // Generic acquire: the pack named by counter 1 goes to slot 3, its content to slot 4, then the
    // children in slots[2] acquire theirs.
    public static void initDefault(Component node) {
        if (node.slots == null || node.slots.length < 5) return;
        if (node.slots[0] instanceof int[] && ((int[]) node.slots[0]).length > 1 && node.slots[3] == null) {
            int id = getCounter(1, node);
            if (id > 0 && id < 220) {
                node.slots[3] = allocate(id, (Component) currentRoot().slots[15]);
                node.slots[4] = ((Component) node.slots[3]).slots[1];
            }
        }
        if (node.slots[2] instanceof Component[]) {
            Component[] children = (Component[]) node.slots[2];
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) rewrite(children[i]);
            }
        }
    }

    public static void initBuffers(Component node) {
        initDefault(node);
    }

    // Generic bind: the children in slots[2] bind their items.
    public static void initCommon(Component node) {
        if (node.slots == null || node.slots.length < 5) return;
        if (node.slots[2] instanceof Component[]) {
            Component[] children = (Component[]) node.slots[2];
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) rewriteNode(children[i]);
            }
        }
    }

    public static void initView(Component node) {
        initCommon(node);
    }

    public static void linkToParent(Component node) {
        initCommon(node);
    }

    public static void initNode(Component node) {
        if (updatingGroups) return;
        initCommon(node);
    }

    // Generic free: the pack in slot 3 goes back, then the children in slots[2] free theirs.
    public static void recycle(Component node) {
        if (node.slots == null || node.slots.length < 5) return;
        // Slots 3 and 4 hold the pack (kind 65) and its content that initDefault took; other kinds
        // keep other parts there (the session: its city and kind-57 node).
        if (node.slots[3] instanceof Component && ((Component) node.slots[3]).kind == 65 && node.slots[4] != null) {
            applyAt((Component) node.slots[3], (Component) currentRoot().slots[15]);
            node.slots[3] = null;
            node.slots[4] = null;
        }
        if (node.slots[2] instanceof Component[]) {
            Component[] children = (Component[]) node.slots[2];
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) release(children[i]);
            }
        }
    }

    public static void releaseHandles(Component node) {
        recycle(node);
    }

    public static void releaseViews(Component node) {
        recycle(node);
    }

    // Kinds 24 and 209: the pack in slot 2 is bound by marking the node (phase, see needsRefresh).
    public static void initScreen(Component node) {
        node.phase = (short) (node.slots[2] != null ? 1 : 0);
    }

    public static void resetState2(Component node) {
        applyAt((Component) node.slots[2], (Component) currentRoot().slots[15]);
        node.slots[2] = null;
        node.phase = 0;
    }

    // Kinds 146 and 176: the frames of the two packs in slots 5 and 6 (taken by initBase).
    public static void initDetails(Component node) {
        loadFrames(node);
    }

    // Their frames (loadFrames, slot 2) go with the packs that held them.
    public static void closeWindow(Component node) {
        clearSprites(node);
        applyAt((Component) node.slots[5], (Component) currentRoot().slots[15]);
        applyAt((Component) node.slots[6], (Component) currentRoot().slots[15]);
        node.slots[5] = null; node.slots[6] = null;
    }

    // Panels and frames keep their children in slots[8].
    public static void initFrame(Component node) {
        Component[] children = (Component[]) node.slots[8];
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i] != null) rewriteNode(children[i]);
        }
    }

    public static void releaseAll(Component node) {
        if (updatingModeRecord) return;
        // A panel gives back the pack that prepare took.
        if (isPanel(node) && node.slots[9] != null) {
            applyAt((Component) node.slots[9], (Component) currentRoot().slots[15]);
            node.slots[9] = null;
            node.slots[10] = null;
        }
        Component[] children = (Component[]) node.slots[8];
        for (int i = 0; children != null && i < children.length; i++) {
            if (children[i] != null) release(children[i]);
        }
    }

    // The focus node of kind 58: its parts in slots 1, 2, 3 and 5.
    public static void releasePrimary(Component node) {
        for (int i = 1; i <= 5; i++) {
            if (i != 4 && node.slots[i] != null) release((Component) node.slots[i]);
        }
    }

    // Kind 180 keeps pack 6 in slot 7; other nodes are released.
    public static void cancel(Component node) {
        if (node.kind == 180) {
            applyAt((Component) node.slots[7], (Component) currentRoot().slots[15]);
        } else {
            release(node);
        }
    }

    // Kind 208: the kind-188 child attached at 0 is taken off again.
    public static void releaseLinked(Component node) {
        detach((Component) node.slots[18]);
    }

    // A kind-11 list (a count in slot 0, the entries in slots[1], as pushTo fills it) is cleared entry
    // by entry and emptied; any other node is released and taken out of its tree.
    public static void clearRecursive(Component node) {
        if (node == null) return;
        if (node.kind == 11) {
            Component[] entries = (Component[]) node.slots[1];
            for (int i = 0; i < getCounter(0, node); i++) {
                clearRecursive(entries[i]);
                entries[i] = null;
            }
            setCounter(0, 0, node);
            return;
        }
        release(node);
        walkTree(null, node);
    }

    // Kind 244: its overlay (the kind-69 node in slot 21, activated when built) goes off.
    public static void clearOverlay(Component node) {
        if (node.slots[21] != null) deactivate((Component) node.slots[21]);
    }

    // The load queue in currentNode.slots[4].
    public static boolean isRegistered(Component node) {
        return ((Vector) currentNode.slots[4]).contains(node);
    }

    public static void unregister(Component node) {
        ((Vector) currentNode.slots[4]).removeElement(node);
    }

    public static void clearQueue(Component node) {
        ((Vector) currentNode.slots[4]).removeAllElements();
    }

    // The inverse of appendChild2: the child leaves slots[2] and the later ones move up, so the
    // first counter-0 entries stay the children (allChildrenReady and processEvent walk them).
    public static void removeChild(Component child, Component parent) {
        Component[] children = (Component[]) parent.slots[2];
        int count = getCounter(0, parent);
        for (int i = 0; i < count; i++) {
            if (children[i] == child) {
                System.arraycopy(children, i + 1, children, i, count - i - 1);
                children[count - 1] = null;
                setCounter(0, count - 1, parent);
                return;
            }
        }
    }

    public static void setEntry(byte index, Component entry, Component list) {
        if (updatingCityView) return;
        ((Component[]) list.slots[3])[index] = entry;
    }

    // An image node read from a pack (kind 220, readFields) has cleared its list: no entry.
    public static Component getEntry(int index, Component list) {
        return list.slots[3] == null ? null : ((Component[]) list.slots[3])[index];
    }

    public static int getEntryCount(int index, Component list) {
        return getCounter(index, list);
    }

    public static void applyMode(boolean alternative, Component node) {
        if (updatingCity) return;
        updatePanel(alternative, node);
    }

    // Copies a node's bounds (x = state, y = mode, width = short 0, height = stage) to another.
    public static void setShorts(Component source, Component node) {
        initWithCoords(source.state, source.mode, getShortD(source), source.stage, node);
    }

    public static boolean hasPending(Component node) {
        return node.slots[1] != null;
    }

    public static boolean isHidden(Component node) {
        return !isShown(node);
    }

    public static boolean isInitialized(Component node) {
        return isReady(node);
    }

    // Default readiness: the content in slot 4 and every child in slots[2].
    public static boolean isApplicable(Component node) {
        if (node.slots == null || node.slots.length < 5) return true;
        if (node.slots[4] instanceof Component && !isReady((Component) node.slots[4])) return false;
        if (node.slots[2] instanceof Component[]) {
            Component[] children = (Component[]) node.slots[2];
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null && !isReady(children[i])) return false;
            }
        }
        return true;
    }

    public static boolean isSatisfied(Component node) {
        return node.phase == 4 && isApplicable(node);
    }

    public static int getMode(Component node) {
        return (byte) node.phase;
    }

    public static void updateMode(Component node) {
        node.phase = 4;
    }

    public static void resetNode(Component node) {
        node.phase = 0;
        if (node.slots != null && node.slots.length > 0 && node.slots[0] instanceof int[]) {
            int[] counters = (int[]) node.slots[0];
            for (int i = 0; i < counters.length; i++) counters[i] = 0;
        }
    }

    public static void reset(Component node) {
        resetNode(node);
    }

    public static boolean isValid(Component node) {
        return node != null && isReady(node);
    }

    // ---- slot accessors ----

    // Slot 0 holds an int[] or a short[] (kind 147 events).
    public static int getStat(int index, Component node) {
        if (node.slots[0] instanceof short[]) return ((short[]) node.slots[0])[index];
        return ((int[]) node.slots[0])[index];
    }

    public static int getValue(int index, Component node) {
        return getStat(index, node);
    }

    public static int getData(int index, Component node) {
        if (updatingGroups) return 0;
        return getStat(index, node);
    }

    // The root's data node (slot 10).
    public static Component getData(Component root) {
        return (Component) root.slots[10];
    }

    public static int getIntValue(int index, Component node) {
        return ((int[]) node.slots[6])[index];
    }

    public static int getInt(int index, Component node) {
        return getIntValue(index, node);
    }

    // The partner of setIntSlot2: int[] in slot 2.
    public static int getSlot(int index, Component node) {
        return ((int[]) node.slots[2])[index];
    }

    // The root's focus (slot 6): processEvent's kind-90 code re-shows the screen there (-101).
    public static Component getSlot(Component root) {
        return (Component) root.slots[6];
    }

    public static short getLevel(Component node) {
        return node.state;
    }

    public static short getSize(Component node) {
        return node.stage;
    }

    public static void setProperty(int index, int value, Component node) {
        setCounter(index, value, node);
    }

    public static void setExtent(int width, int height, Component node) {
        setSize((short) width, (short) height, node);
    }

    public static Component getRoot() {
        return currentRoot();
    }

    // The top of a node's owner chain.
    public static Component getRoot(Component node) {
        while (getParentNode(node) != null) node = getParentNode(node);
        return node;
    }

    public static Component selectedChild(Component node) {
        return childAt(getBucket(2, node), node);
    }

    public static Component firstChild(Component node) {
        return childAt(0, node);
    }

    public static Component createText(String text) {
        return fromString(text);
    }

    public static Component lookupNode(String text) {
        return fromString(text);
    }

    public static void destroy(Component node) {
        dispose(node);
    }

    public static void recycleNode(Component entry, Component cache) {
        applyAt(entry, cache);
    }

    public static void assign(Component entry, Component cache) {
        applyAt(entry, cache);
    }

    // ---- text boxes and lists ----

    // The text box (kind 186, 85) shows the text in slot 2; null clears it.
    public static void setNextLink(Component text, Component box) {
        box.slots[2] = text;
        refreshTop(box);
    }

    // A list widget's items: same as initMenu, with the count second.
    public static void setArrayAndTarget(Component[] items, int count, Component owner, int selected, Component list) {
        initMenu(items, selected, owner, count, list);
    }

    // ---- event routing (processEvent) ----

    public static boolean isKind(short kind, short expected) {
        return kind == expected;
    }

    public static short[] lookupPair(short width, short height) {
        return new short[] {width, height};
    }

    // Sets the content of a panel; null clears it.
    public static void setChild(Component content, Component panel) {
        attachChild(content, panel);
    }

    public static void writeBits(Component signal, Component target) {
        if (signal != null) attachChild(target, signal);
    }

    public static void relayout(Component node) {
        layout(node);
    }

    public static void updateChildren(Component node) {
        refreshTop(node);
    }

    // Hands a widget event on to the sink, which keeps the last one in its slot 4.
    // A node posts its event (setToggle's -127, a list's move) to itself as the sink: the event goes
    // on to the screen shown, whose processEvent hands it on (kind 88: updateSlot; 157); the root's
    // sink (slot 17), to which processEvent forwards it, takes it without handing it back.
    public static void applyAction(Component event, int type, int subtype, Component sink) {
        if (sink == null) return;
        sink.slots[4] = event;
        refreshTop(sink);
        if (sink != currentRoot().slots[17]) {
            postEvent(event, type, subtype, sink);
        }
    }

    // Delivered at once to the target, the event being the target itself.
    public static void sendEvent(int type, int subtype, Component target) {
        processEvent(target, type, subtype, target);
    }

    public static void emitEvent(int type, Component target) {
        sendEvent(type, 0, target);
    }

    public static boolean matchesByte(byte value, Component state) {
        return (byte) state.phase == value;
    }

    // The command that a key gives a node, 0 for none: the soft keys (aliases 5 and 6 of the root's
    // table, initWorld) pick the first or second command of a button bar (kinds 209 and 24: ints 0
    // and 1 of slot 1, setParentAndNext) or of a dialog (kind 127: ints 3 and 5, setSprite).
    // The main menu (kind 205) takes the first soft key (and fire, which is key 5 too) as the
    // command of its selected entry (menuCommand).
    public static int commandFor(int key, Component node) {
        if (key != 5 && key != 6) return 0;
        // The menu gives its entries' commands once its list is bound (rewriteNode 205).
        if (node.kind == 205) return key == 5 && node.slots[7] != null ? menuCommand(node) : 0;
        if (node.kind == 209 || node.kind == 24) return ((int[]) node.slots[1])[key - 5];
        if (node.kind == 127) return getCounter(key == 5 ? 3 : 5, node);
        return 0;
    }

    // A key's release (-122) fires the command it gives a ready node: the command goes to the
    // screens (dispatchCommand) through the MIDlet's queue, so the screen changes after the key.
    public static boolean tryHandle(int key, Component node) {
        if (node == null || !isReady(node)) return false;
        if (node.kind == 244) return playKey(key, node);
        if (node.kind == 238 && chooseLanguage(key, node)) return true;
        if (movesSelection(key, node)) {
            moveSelection(key == 1 ? -1 : 1, (Component) node.slots[7]);
            return true;
        }
        int command = commandFor(key, node);
        if (command == 0) return scrollsList(key, node);
        sendCommand(command, node);
        return true;
    }

    // A text box's list (kind 186: setArrayAndTarget's entries in slot 8, counter 1 of them,
    // counter 0 the selected one) moves its selection with the arrows up and down (keys 1, 2), and
    // stops at either end.
    public static boolean scrollsList(int key, Component node) {
        if (node.kind != 186 || node.slots[8] == null || key != 1 && key != 2) return false;
        int index = getCounter(0, node) + (key == 1 ? -1 : 1);
        if (index >= 0 && index < getCounter(1, node)) {
            selectIndex(index, node);
            // The entry switched on is told to the screen shown, as setToggle tells it (-127, 1).
            postEvent(node, -127, 1, node);
        }
        return true;
    }

    // A key's press (-121, and -120 for the children) is taken by the node whose command its
    // release fires; it fires nothing itself, so a press that reaches a node twice acts once.
    public static boolean tryHandleAlt(int key, Component node) {
        return node != null && isReady(node) && (commandFor(key, node) != 0 || movesSelection(key, node)
                || node.kind == 244 && (key >= 1 && key <= 5 || key == 17 || key == 18));
    }

    // The main menu (kind 205, element -9, pack 107) gives the command of its selected entry:
    // the tag (short 8) of the entry that bucket 2 of its list selects (rewriteNode 205).
    public static int menuCommand(Component menu) {
        Component list = (Component) menu.slots[7];
        return readField(8, childAt(getBucket(2, list), list));
    }

    // The arrows up and down (keys 1, 2) select the next enabled entry (short 5) round the list.
    public static void moveSelection(int step, Component list) {
        int count = getBucket(1, list);
        int index = getBucket(2, list);
        do {
            index = (index + step + count) % count;
        } while (getShortSlot(5, childAt(index, list)) == 0 && index != getBucket(2, list));
        setIntSlot(2, index, list);
    }

    public static boolean movesSelection(int key, Component node) {
        return node.kind == 205 && node.slots[7] != null && (key == 1 || key == 2);
    }

    // Ends a digit-code entry: the log is emptied and the state disarmed.
    public static void clearCounter(Component keyState) {
        setCounter(3, 0, keyState);
        setCounter(0, 0, keyState);
        keyState.phase = 0;
    }

    // Drops a finished group from the root's code table (slot 13).
    public static void removeNode(Component group) {
        Component[] groups = (Component[]) currentRoot().slots[13];
        for (int i = 0; i < groups.length; i++) {
            if (groups[i] == group) groups[i] = null;
        }
    }

    // ---- panels, save reader, dialogs ----

    // Short i of slot 0.
    public static short readField(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    // Replaces the first placeholder byte of the text by the decimal value.
    public static void addCell(Component text, byte placeholder, int value) {
        byte[] old = (byte[]) text.slots[0];
        int length = cStringLength(old);
        int at = 0;
        while (at < length && old[at] != placeholder) {
            at++;
        }
        if (at == length) {
            return;
        }
        byte[] digits = Integer.toString(value).getBytes();
        byte[] bytes = new byte[length - 1 + digits.length + 1];
        System.arraycopy(old, 0, bytes, 0, at);
        System.arraycopy(digits, 0, bytes, at, digits.length);
        System.arraycopy(old, at + 1, bytes, at + digits.length, length - at - 1);
        text.slots[0] = bytes;
    }

    // Inserts one character into the zero-terminated text at the position.
    public static void appendByte(int position, byte ch, Component text) {
        byte[] old = (byte[]) text.slots[0];
        int length = cStringLength(old);
        byte[] bytes = new byte[length + 2];
        System.arraycopy(old, 0, bytes, 0, position);
        bytes[position] = ch;
        System.arraycopy(old, position, bytes, position + 1, length - position);
        text.slots[0] = bytes;
    }

    // Child list: Component[] in slot 1, count in counter 1.
    public static void moveNode(short dx, short dy, Component node) {
        if (!(node.slots[1] instanceof Component[])) {
            return;
        }
        for (int i = 0; i < getCounter(1, node); i++) {
            Component child = ((Component[]) node.slots[1])[i];
            child.state += dx;
            child.mode += dy;
            moveNode(dx, dy, child);
        }
    }

    public static short readSlot(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    public static int getSlotCount(Component list) {
        return getCounter(0, list);
    }

    public static int getCell(Component node) {
        return getCounter(0, node);
    }

    public static Component getChildAlt(Component node) {
        return (Component) node.slots[1];
    }

    // The text item of a 183 panel for modes 0 and 1: int 0 or 1 of slot 6.
    public static int getEncoding(byte mode, Component panel) {
        return ((int[]) panel.slots[6])[mode];
    }

    public static Component getItemShort(short id, Component texts) {
        return (Component) objectAt(id, texts);
    }

    public static boolean executeCommand(byte code, Component node) {
        return node != null && (byte) node.stage == code;
    }

    public static void setSlot(Slot slot, Component node) {
        node.slots[5] = slot;
    }

    // ---- save record (writeRecord and its readers) ----

    // A list entry is saved while it is active.
    public static boolean isActive2(Component node) {
        return node != null && node.phase != 0;
    }

    public static boolean getChild1Flag(Component node) {
        return node.slots[1] != null;
    }

    // The flag that loadState gives back through setFlag on the root's child 20.
    public static boolean hasFlagSet(Component node) {
        return node.phase != 0;
    }

    // A building's (kind 170) ints of slot 2, other nodes' counters.
    public static int getValueC(int index, Component node) {
        return node.kind == 170 ? readCounter(index, node) : getCounter(index, node);
    }

    // Prototype i of a kind-125 pool: the profile of cell i.
    public static Component getPrototype(int index, Component pool) {
        return ((Cell[]) pool.slots[1])[index].profile;
    }

    // A profile's code is its group (0 to 6).
    public static byte groupOf(short code) {
        return (byte) code;
    }

    // Mirror of the writer's kinds 68, 118 and 173: phase, stage, then the resource id (counter 0).
    public static void copyFields(Component reader, Component target) {
        target.phase = readNextByte(reader);
        target.stage = readNextByte(reader);
        ((int[]) target.slots[0])[0] = readNextByte(reader) & 0xFF;
    }

    public static void setFlagSlot(boolean flag, Component node) {
        node.stage = (short) (flag ? 1 : 0);
    }

    // Mirror of writeRecord case 125. The seven group counts only keep the stream aligned: the
    // units take their homes again from the buildings' occupants (assignHomes), and their jobs
    // the same way from the workplaces' (row 2).
    public static Component attachTree(Component reader, Component groups) {
        if (updatingPopulation) {
            return null;
        }
        Component pool = new Component(125);
        ((int[]) pool.slots[0])[7] = readShort(reader);
        ((int[]) pool.slots[3])[2] = readShort(reader);
        ((int[]) pool.slots[3])[3] = readShort(reader);
        for (int group = 0; group < 7; group++) {
            readShort(reader);
        }
        ((int[]) pool.slots[0])[4] = readNextByte(reader);
        ((int[]) pool.slots[0])[3] = readNextByte(reader);
        assignHomes(pool, groups);
        for (int i = 0, unit = 0; i < getGroupCount((byte) 2, groups); i++) {
            for (int j = 0; j < getSlotValue(getChildren((byte) 2, groups)[i]); j++) {
                unitAt(unit++, pool).task = getChildren((byte) 2, groups)[i];
            }
        }
        return pool;
    }

    // ---- agents and actions ----

    public static boolean isEmptyAndIdle(Component node) {
        return node.slots[19] == null && node.mode == 0;
    }

    // The queued steps run from the next update on.
    public static void planBuild(Component node) {
        refreshTop(node);
    }

    public static Component getMenu(Component root) {
        return (Component) root.slots[12];
    }

    public static void setStatus(boolean on, Component editor) {
        editor.phase = (short) (on ? 1 : 0);
    }

    // The next step code, run by dispatchAction.
    public static void setAction(byte code, Component node) {
        node.stage = code;
    }

    public static void finishAction(Component node) {
        node.stage = 0;
        node.mode = 0;
    }

    public static void updateWeight(Component node) {
        refreshTop(node);
    }

    public static void writeOp(Component model) {
        refreshTop(model);
    }

    public static void setHandle(boolean on, Component node) {
        node.state = (short) (on ? 1 : 0);
    }

    // ---- screens built by element code (createPrototype) ----

    // Stage, then the resource id at int 1, the two command codes at ints 3 and 5 and the text item
    // at int 7, the label that refreshPanel takes for kind 127. The other ints are taken: 0 the
    // children, 2 the lists holding the node (linkNode), 4 blocks the keys when nonzero
    // (processEvent), 6 and 8 the button frames (refreshPanel).
    public static void setSprite(byte stage, int id, int first, int second, int text, Component node) {
        node.stage = stage;
        ((int[]) node.slots[0])[1] = id;
        ((int[]) node.slots[0])[3] = first;
        ((int[]) node.slots[0])[5] = second;
        ((int[]) node.slots[0])[7] = text;
    }

    // The language list (kind 238) keeps its shorts in slots[9], as setShortField writes them.
    public static void setLevelSlot(int index, short value, Component node) {
        setShortField(index, value, node);
    }

    public static Component fetchNode(Component root) {
        return (Component) root.slots[11];
    }

    // ---- dialog commands (dispatchCommand) ----

    public static int kindOf(Component node) {
        return node.kind;
    }

    // The finished screen leaves the top of the screen stack (the Renderer's kind-160 node: slot 1
    // the stack, slot 2 the display); its packs go back and the screen linked before it is shown.
    public static void handleEvent(Component node) {
        if (getParentNode((Component) context.screens.slots[1]) == node) {
            popScreen(context.screens);
        }
    }

    // The top screen of a kind-160 node leaves its stack (slot 1) and gives its packs back; the
    // screen below it, if any, is shown on the display (slot 2).
    public static void popScreen(Component screens) {
        Component list = (Component) screens.slots[1];
        Component node = leaveTop(list);
        if (node != null && getParentNode(list) != null) {
            attachTo(getParentNode(list), (Component) screens.slots[2]);
        }
    }

    // Unlinks the newest node of a list (linkNode's inverse) and releases it; null if empty.
    public static Component leaveTop(Component list) {
        Component node = getParentNode(list);
        if (node == null) return null;
        removeHead(list);
        release(node);
        return node;
    }

    public static void attachTo(Component node, Component container) {
        attachTo(node, true, container);
    }

    public static void attachTo(Component node, boolean redraw, Component container) {
        container.slots[4] = node;
        if (redraw) {
            refreshTop(container);
        }
    }

    // Posts the command to the MIDlet's event queue.
    public static void sendCommand(int code, Component node) {
        if (midlet != null) {
            queueEvent(code, 3, midlet);
        }
    }

    public static void confirm(Component node) {
        node.phase = 1;
    }

    public static void commit(Component node) {
        refreshTop(node);
    }

    // ---- release ----

    // Returns the bundle to the root's resource-pack cache.
    public static void disposeResource(Component bundle) {
        applyAt(bundle, (Component) currentRoot().slots[15]);
    }

    // Closes the player held in slot 2.
    public static void closeResources(Component node) {
        if (node != null && node.slots[2] instanceof javax.microedition.media.Player) {
            ((javax.microedition.media.Player) node.slots[2]).close();
            node.slots[2] = null;
        }
    }

    // ---- requirement rows (updateCosts) ----

    public static Component statsOf(Component city) {
        return (Component) city.slots[1];
    }

    // A city (kind 10) is owned by its session (slot 6, newGame; viewOf reads the same slot).
    public static Component ownerOf(Component node) {
        if (node.kind == 10) {
            return (Component) node.slots[6];
        }
        return (Component) node.slots[15];
    }

    // Types 0 to 4 are the resources.
    public static boolean isResource(byte type) {
        return 0 <= type && type <= 4;
    }

    public static int countOf(byte type, Component node) {
        return getCounter(type, node);
    }

    public static int countOf(Component node) {
        return getCounter(0, node);
    }

    public static boolean isOwned(byte type, Component stats) {
        return getCounter(type, stats) > 0;
    }

    public static boolean isAffordable(byte type, Component budget) {
        return countOf(type, budget) > 0;
    }

    public static boolean isAvailable(byte type, Component budget) {
        return isUnlocked(type, budget);
    }

    public static boolean isAffordable(Component node) {
        return node.stage != 0;
    }

    public static boolean isAvailable(Component node) {
        return node.phase != 0;
    }

    // The frame for a value: how many thresholds (short slot 0 of the format) it reaches.
    public static int convert(Component format, int value) {
        short[] thresholds = (short[]) format.slots[0];
        int frame = 0;
        while (frame < thresholds.length && value >= thresholds[frame]) {
            frame++;
        }
        return frame;
    }

    // ---- effects (buildLayout) ----

    // Units are chained through slot 7; an idle unit has mode 0 (idleOnly also wants phase 0).
    public static Component pickIdleChild(boolean idleOnly, Component first) {
        for (Component unit = first; unit != null; unit = (Component) unit.slots[7]) {
            if (unit.mode == 0 && (!idleOnly || unit.phase == 0)) {
                return unit;
            }
        }
        return null;
    }

    public static boolean isBlocking(Component unit) {
        return unit.stage != 0;
    }

    public static void finishTarget(Element element) {
        element.target = element.component;
    }

    public static void finishSource(Element element) {
        element.source = element.component;
    }

    // Unlinks the chain built through slot 7.
    public static void deleteChain(Component chain) {
        while (chain != null) {
            Component next = (Component) chain.slots[7];
            chain.slots[7] = null;
            chain = next;
        }
    }

    public static void updateCostRows(int first, int row, Component panel) {
        updateCosts((byte) first, row, panel);
    }

    // ---- helpers of dispatchUpdate ----

    // Several branches: the node takes over as the system node.
    public static void setCurrentNode(Component node) {
        if (updatingCity || updatingMarkers || updatingWorld || updatingCityView || updatingTileMap || updatingModeRecord || updatingInfoPanel || updatingViewMap) return;
        currentNode = node;
    }

    // Queues the node for redraw once its geometry changed.
    public static void refreshBounds(Component node) {
        if (updatingCity || updatingMarkers || updatingSession || updatingCityView || updatingTileMap || updatingInfoPanel || updatingViewMap) return;
        refreshTop(node);
    }

    // Value 0 of the node's slot-0 array, whether that holds shorts or ints.
    public static int readStateSlot(Component node) {
        if (updatingSession || updatingWorld || updatingCityView || updatingViewMap) return 0;
        if (node.slots[0] instanceof short[]) return ((short[]) node.slots[0])[0];
        return ((int[]) node.slots[0])[0];
    }

    public static void setMetaState(Component meta, Component node) {
        if (updatingCity || updatingMarkers || updatingPopulation || updatingModeRecord || updatingGroups) return;
        node.phase = meta.phase;
    }

    public static void refreshFrame(Component node) {
        if (updatingWorld || updatingCityView) return;
        refreshTop(node);
    }

    public static void refreshNodes(Component node) {
        if (updatingMarkers || updatingSession) return;
        refreshTop(node);
    }

    // The drawing target becomes the given node.
    public static void selectForEdit(Component node) {
        if (updatingOther || updatingWorld) return;
        drawTarget = node;
    }

    public static void setLabel(Component label, Component node) {
        if (updatingTileMap || updatingInfoPanel) return;
        node.slots[node.kind == 128 ? 27 : 3] = label;
    }

    // ---- kind 10, the city (counters in slot 0; values 1, immigration 2, timed effect 5, 7, list 8) ----

    public static void resetAnimations(Component node) {
        if (updatingCity) return;
        ((Component) node.slots[5]).phase = 0;
    }

    public static void setQuota(int quota, Component node) {
        if (updatingCity) return;
        ((int[]) node.slots[0])[0] = quota;
    }

    public static void updateGrowth(Component node) {
        if (updatingCity) return;
        refreshTop((Component) node.slots[2]);
    }

    public static void updateOutput(Component node) {
        if (updatingCity) return;
        refreshTop((Component) node.slots[1]);
    }

    public static void setPaused(boolean paused, Component node) {
        if (updatingCity) return;
        node.stage = (short) (paused ? 1 : 0);
    }

    public static void setMood(byte mood, Component node) {
        if (updatingCity) return;
        ((int[]) node.slots[0])[3] = mood;
    }

    public static void setJob(byte job, Component node) {
        if (updatingCity) return;
        ((int[]) node.slots[0])[4] = job;
    }

    public static void refreshOverlay(Component node) {
        if (updatingCity) return;
        refreshTop((Component) node.slots[7]);
    }

    public static void refreshZones(Component node) {
        if (updatingCity) return;
        refreshTop((Component) node.slots[8]);
    }

    public static void finalizeNode(Component node) {
        if (updatingCity) return;
        node.phase = 1;
    }

    // ---- kind 37, the world (shorts in slot 0, ints in slot 5) ----

    public static void syncIndex(Component node) {
        if (updatingWorld) return;
        setIntSlot(0, ((short[]) node.slots[0])[0], node);
    }

    public static void stopNode(Component node) {
        if (updatingWorld) return;
        node.phase = 0;
    }

    public static boolean isDebug(Component node) {
        if (updatingWorld) return false;
        return getBucket(1, node) != 0;
    }

    public static void playSound(Component node) {
        if (updatingWorld) return;
        queueSound((byte) 0, true, false, node);
    }

    public static void switchOn(Component node) {
        if (updatingWorld) return;
        node.phase = 1;
        refreshTop(node);
    }

    public static void finishLoad(Component node) {
        if (updatingWorld) return;
        node.stage = 1;
    }

    // ---- kind 40 (shorts in slot 0) ----

    // Moves the node right by the width of the view.
    public static void scrollRight(Component view, Component node) {
        if (updatingViewMap) return;
        node.state = (short) (node.state + ((short[]) view.slots[0])[0]);
    }

    public static void setCursor(Component first, Component second, Component node) {
        if (updatingViewMap) return;
        node.slots[17] = first;
        node.slots[18] = second;
    }

    public static void layoutEntities(Component node) {
        if (updatingViewMap) return;
        refreshTop((Component) node.slots[17]);
    }

    // ---- kind 58 (one counter in slot 0; children 1 and 4) ----

    public static void attachEditor(Component node) {
        if (updatingSession) return;
        node.slots[2] = drawTarget;
    }

    public static void detachEditor(Component node) {
        if (updatingSession) return;
        node.slots[2] = null;
    }

    public static void setSelectable(boolean selectable, Component node) {
        if (updatingSession) return;
        node.phase = (short) (selectable ? 1 : 0);
    }

    public static void rebuildIndex(Component node) {
        if (updatingSession) return;
        ((int[]) node.slots[0])[0] = node.stage;
    }

    // Applies the root's redraw list.
    public static void flushChanges() {
        if (updatingSession) return;
        flushNode((Component) currentRoot().slots[8]);
    }

    public static void refreshTiles(Component node) {
        if (updatingSession) return;
        refreshTop((Component) node.slots[1]);
    }

    public static void resetCamera(Component node) {
        if (updatingSession) return;
        node.state = 0;
        node.mode = 0;
    }

    public static void updateName(Component node) {
        if (updatingSession) return;
        refreshTop((Component) node.slots[4]);
    }

    public static void updateUi(Component node) {
        if (updatingSession) return;
        refreshTop(node);
    }

    public static void refreshGraph(Component node) {
        if (updatingSession) return;
        refreshTop((Component) node.slots[1]);
    }

    // ---- kind 64 (eight marker flags in slot 0, slot 1) ----

    public static void updateMarkers(Component node) {
        if (updatingMarkers) return;
        refreshTop(node);
    }

    public static void setMarker(Component marker, Component node) {
        if (updatingMarkers) return;
        node.slots[1] = marker;
    }

    public static void refreshNoteTarget(Component node) {
        if (updatingMarkers) return;
        refreshTop((Component) node.slots[1]);
    }

    // Stage takes the number of markers set.
    public static void parseModelInfo(Component node) {
        if (updatingMarkers) return;
        boolean[] markers = (boolean[]) node.slots[0];
        int count = 0;
        for (int i = 0; i < markers.length; i++) if (markers[i]) count++;
        node.stage = (short) count;
    }

    // Drops everything queued in the root's redraw list.
    public static void flushAll() {
        if (updatingMarkers) return;
        ((Vector) ((Component) currentRoot().slots[8]).slots[1]).removeAllElements();
    }

    public static void applyWarpOffset(Component node) {
        if (updatingMarkers) return;
        node.mode = (short) (node.mode + node.stage);
    }

    public static void updateNotes(Component node) {
        if (updatingMarkers) return;
        refreshTop((Component) node.slots[1]);
    }

    public static void clearRecent(Component node) {
        if (updatingMarkers) return;
        boolean[] markers = (boolean[]) node.slots[0];
        for (int i = 0; i < markers.length; i++) markers[i] = false;
    }

    // ---- kind 81 ----

    public static void stopDrawing(boolean stop, Component node) {
        if (updatingModeRecord) return;
        node.phase = (short) (stop ? 0 : 1);
    }

    public static void refreshSection(Component node) {
        if (updatingModeRecord) return;
        refreshTop(node);
    }

    public static void loadNewSection(boolean reset, Component node) {
        if (updatingModeRecord) return;
        node.mode = (short) (node.mode + 1);
        if (reset) node.stage = 0;
    }

    public static void setPhase(byte phase, Component node) {
        if (updatingModeRecord) return;
        node.phase = phase;
    }

    public static void setLastNode(Component node) {
        if (updatingModeRecord) return;
        lastNode = node;
    }

    public static void updateFromClient(Component node) {
        if (updatingModeRecord) return;
        refreshTop(node);
    }

    public static void advanceCount(Component node) {
        if (updatingModeRecord) return;
        node.stage = (short) (node.stage + 1);
    }

    public static void updateBounds(Component node) {
        if (updatingModeRecord) return;
        refreshTop(node);
    }

    public static void updateEmblem(Component node) {
        if (updatingModeRecord) return;
        refreshTop(node);
    }

    // ---- kind 94 (short 0, ints in slot 1, child 2, Component[4] in 3, Component[3][200] in 4, shorts in 5) ----

    public static void attachStyle(Component style, Component node) {
        if (updatingGroups) return;
        ((Component[]) node.slots[3])[0] = style;
    }

    public static void attachLayer(Component layer, Component node) {
        if (updatingGroups) return;
        ((Component[]) node.slots[3])[1] = layer;
    }

    public static void createNoteTarget(Component node) {
        if (updatingGroups) return;
        ((Component[]) node.slots[3])[2] = new Component(78);
    }

    // Switches between day (0) and night (1).
    public static void setDayCycle(Component node) {
        if (updatingGroups) return;
        node.stage = (short) (1 - node.stage);
    }

    public static void refreshLayers(Component node) {
        if (updatingGroups) return;
        refreshTop((Component) node.slots[2]);
    }

    public static void setDrawing(boolean drawing, Component node) {
        if (updatingGroups) return;
        node.phase = (short) (drawing ? 1 : 0);
    }

    public static void setRotation(int rotation, Component node) {
        if (updatingGroups) return;
        ((short[]) node.slots[5])[0] = (short) rotation;
    }

    public static void refreshAnchor(Component node) {
        if (updatingGroups) return;
        refreshTop(node);
    }

    public static void setSecondaryRange(byte index, int low, byte high, Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[index] = low;
        ((short[]) node.slots[5])[2] = high;
    }

    public static void setFoodEnabled(boolean enabled, Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[2] = enabled ? 1 : 0;
    }

    public static void linkNodes(Component first, Component second, Component target) {
        if (updatingGroups) return;
        target.slots[1] = first;
        target.slots[3] = second;
    }

    // Puts the effect at x, y into row `layer` of the node's effect table.
    public static void spawnEffect(Component effect, byte layer, boolean front, int index, int x, int y, Component node) {
        if (updatingGroups) return;
        effect.state = (short) x;
        effect.mode = (short) y;
        effect.phase = (short) (front ? 1 : 0);
        Component[] row = ((Component[][]) node.slots[4])[layer % 3];
        row[index % row.length] = effect;
    }

    public static void placeData(int data, int x, int y, Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[0] = data;
        ((short[]) node.slots[5])[1] = (short) x;
        ((short[]) node.slots[5])[2] = (short) y;
    }

    public static void startIfIdle(Component node) {
        if (updatingGroups) return;
        if (node.stage == 0) node.stage = 1;
    }

    public static void applyLayer(byte layer, Component node) {
        if (updatingGroups) return;
        node.phase = layer;
    }

    public static void setAnchor(int anchor, Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[3] = anchor;
    }

    public static void removeItem(Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[1] = -1;
    }

    public static void removeModelInfo(Component node) {
        if (updatingGroups) return;
        ((Component[]) node.slots[3])[3] = null;
    }

    public static void setHealth(int health, Component node) {
        if (updatingGroups) return;
        ((int[]) node.slots[1])[4] = health;
    }

    public static void setPhaseOffset(int offset, Component node) {
        if (updatingGroups) return;
        node.phase = (short) (node.phase + offset);
    }

    // ---- kind 106, the 96-wide tile map (counters in slot 0, flags 1, tile bytes 2, owner 4) ----

    public static void setMovable(boolean movable, Component node) {
        if (updatingTileMap) return;
        node.stage = (short) (movable ? 1 : 0);
    }

    public static void configure(short value, int x, int y, boolean flag, Component node) {
        if (updatingTileMap) return;
        int[] counters = (int[]) node.slots[0];
        counters[0] = value;
        counters[1] = x;
        counters[2] = y;
        node.phase = (short) (flag ? 1 : 0);
    }

    public static void putKey(Component key, Component node) {
        if (updatingTileMap) return;
        node.slots[5] = key;
    }

    // Marks again the tile last chosen (counters 1 and 2), if any.
    public static void reapplyLast(Component node) {
        if (updatingTileMap) return;
        int x = getCounter(1, node);
        int y = getCounter(2, node);
        if (x >= 0 && y >= 0) ((boolean[]) node.slots[1])[x + y * 96] = true;
    }

    public static void refreshDisplay(Component node) {
        if (updatingTileMap) return;
        refreshTop(node);
    }

    public static void setFont(BitStream font, Component node) {
        if (updatingTileMap) return;
        node.slots[6] = font;
    }

    public static void setGroup(Component group, Component node) {
        if (updatingTileMap) return;
        node.slots[7] = group;
    }

    public static void paste(int x, int y, int value, Component node) {
        if (updatingTileMap) return;
        ((byte[]) node.slots[2])[x + y * 96] = (byte) value;
    }

    public static void configureSlot(byte value, int x, int y, boolean flag, Component node) {
        if (updatingTileMap) return;
        int i = x + y * 96;
        ((byte[]) node.slots[2])[i] = value;
        ((boolean[]) node.slots[1])[i] = flag;
    }

    public static void loadBytes(byte[] data, Component node) {
        if (updatingTileMap) return;
        byte[] tiles = (byte[]) node.slots[2];
        System.arraycopy(data, 0, tiles, 0, Math.min(data.length, tiles.length));
    }

    public static void attachEntity(Component entity, boolean flag, Component node) {
        if (updatingTileMap) return;
        node.slots[8] = entity;
        entity.phase = (short) (flag ? 1 : 0);
    }

    // ---- kind 125, the population (stats in slot 0, cells 1, counters 2, ints 3 and 4) ----

    public static void refreshFlags(Component node) {
        if (updatingPopulation) return;
        refreshTop(node);
    }

    public static void assignSlot(Component task, int index, Component node) {
        if (updatingPopulation) return;
        ((Cell[]) node.slots[1])[index].task = task;
    }

    public static void setIncome(int income, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[0])[9] = income;
    }

    public static void setItemCount(byte index, int count, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[2])[index] = count;
    }

    public static void setPace(byte pace, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[0])[6] = pace;
    }

    public static void clearSlot(byte index, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[2])[index] = 0;
    }

    public static void setPair(byte first, byte second, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[3])[1] = first;
        ((int[]) node.slots[4])[1] = second;
    }

    // Takes the task from every cell.
    public static void cancelNodes(Component node) {
        if (updatingPopulation) return;
        Cell[] cells = (Cell[]) node.slots[1];
        for (int i = 0; i < cells.length; i++) cells[i].task = null;
    }

    public static void swapModels(Component first, Component second) {
        if (updatingPopulation) return;
        Object[] slots = first.slots;
        first.slots = second.slots;
        second.slots = slots;
    }

    public static void setNeed(int need, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[3])[0] = need;
    }

    public static void wake(Component node) {
        if (updatingPopulation) return;
        node.stage = 0;
    }

    public static void setKnown(boolean known, Component node) {
        if (updatingPopulation) return;
        node.phase = (short) (known ? 1 : 0);
    }

    public static void setJoy(int joy, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[4])[0] = joy;
    }

    public static void bumpVersion(Component node) {
        if (updatingPopulation) return;
        node.mode = (short) (node.mode + 1);
    }

    // The second node takes the position of the first.
    public static void alignModels(Component first, Component second) {
        if (updatingPopulation) return;
        second.state = first.state;
        second.mode = first.mode;
    }

    public static void swapEntries(Component first, Component second) {
        if (updatingPopulation) return;
        Object entry = first.slots[0];
        first.slots[0] = second.slots[0];
        second.slots[0] = entry;
    }

    public static void applyValues(Component node, int[] values) {
        if (updatingPopulation) return;
        System.arraycopy(values, 0, (int[]) node.slots[0], 0, values.length);
    }

    public static void setWeight(Component node, int weight) {
        if (updatingPopulation) return;
        node.stage = (short) weight;
    }

    public static void setBonus(byte index, int bonus, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[4])[index] = bonus;
    }

    public static void setMaintenance(int cost, Component node) {
        if (updatingPopulation) return;
        ((int[]) node.slots[0])[8] = cost;
    }

    public static void toggle(boolean on, Component node) {
        if (updatingPopulation) return;
        node.state = (short) (on ? 1 : 0);
    }

    // ---- kind 128 (shorts in slot 0, ints in slot 6, Component arrays 15-17, 29, 35) ----

    public static void applyType(short type, Component node) {
        if (updatingInfoPanel) return;
        setShortSlot(1, type, node);
    }

    public static void setOverlay(Component overlay, Component node) {
        if (updatingInfoPanel) return;
        ((Component[]) node.slots[35])[0] = overlay;
    }

    public static void attachAt(Component child, int index, Component node) {
        if (updatingInfoPanel) return;
        ((Component[]) node.slots[29])[index] = child;
    }

    public static void assignType(short type, Component node) {
        if (updatingInfoPanel) return;
        setShortSlot(2, type, node);
    }

    public static void joinTo(Component child, Component target) {
        if (updatingInfoPanel) return;
        appendChild2(child, target);
    }

    public static void registerType(short type, Component node) {
        if (updatingInfoPanel) return;
        ((int[]) node.slots[6])[0] = type;
    }

    public static void setKey(int key, Component node) {
        if (updatingInfoPanel) return;
        setShortSlot(3, (short) key, node);
    }

    public static void setGoal(int goal, Component node) {
        if (updatingInfoPanel) return;
        ((int[]) node.slots[6])[1] = goal;
    }

    public static void setJoint(int x, int y, Component node) {
        if (updatingInfoPanel) return;
        node.state = (short) x;
        node.mode = (short) y;
    }

    public static void setSpeed(int speed, Component node) {
        if (updatingInfoPanel) return;
        setShortSlot(4, (short) speed, node);
    }

    public static void setDirection(byte direction, Component node) {
        if (updatingInfoPanel) return;
        node.phase = direction;
    }

    public static void setTimerResource(int resource, byte timer, int value, Component node) {
        if (updatingInfoPanel) return;
        ((int[]) node.slots[6])[2] = resource;
        node.stage = (short) (timer + value);
    }

    public static boolean checkRide(Component node) {
        if (updatingInfoPanel) return false;
        return ((Component[]) node.slots[16])[0] != null;
    }

    public static void releaseChunk(Component node) {
        if (updatingInfoPanel) return;
        node.slots[28] = null;
    }

    // ---- kind 244, the game screen (ints in slot 0, shorts in slot 8, children 12-15, 17, 21) ----

    public static void setZoom(int zoom, Component node) {
        if (updatingCityView) return;
        ((short[]) node.slots[8])[0] = (short) zoom;
    }

    public static void setYOffset(int offset, Component node) {
        if (updatingCityView) return;
        ((short[]) node.slots[8])[1] = (short) offset;
    }

    public static void setInteractive(boolean interactive, Component node) {
        if (updatingCityView) return;
        node.phase = (short) (interactive ? 1 : 0);
    }

    public static void setSelected(boolean selected, Component node) {
        if (updatingCityView) return;
        node.stage = (short) (selected ? 1 : 0);
    }

    public static void updateAttack(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[12]);
    }

    public static void updateShield(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[14]);
    }

    public static void refreshStats(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[13]);
    }

    public static void updateHealth(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[21]);
    }

    public static void reorder(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[17]);
    }

    public static void setMuted(boolean muted, Component node) {
        if (updatingCityView) return;
        ((int[]) node.slots[0])[3] = muted ? 1 : 0;
    }

    public static void setLooping(boolean looping, Component node) {
        if (updatingCityView) return;
        ((int[]) node.slots[0])[4] = looping ? 1 : 0;
    }

    public static void setTexture(Slot texture, Component node) {
        if (updatingCityView) return;
        node.slots[16] = texture;
    }

    public static void setResource(Component resource, Component node) {
        if (updatingCityView) return;
        node.slots[19] = resource;
    }

    public static void refreshAppearance(Component node) {
        if (updatingCityView) return;
        refreshTop(node);
    }

    public static void updateInfo(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[13]);
    }

    public static void refreshResources(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[15]);
    }

    public static void refreshQueue(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[17]);
    }

    public static void updateProgress(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[21]);
    }

    public static void updateLevelText(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[12]);
    }

    public static void setPriority(int priority, Component node) {
        if (updatingCityView) return;
        ((int[]) node.slots[0])[5] = priority;
    }

    public static void updateBadge(Component node) {
        if (updatingCityView) return;
        refreshTop((Component) node.slots[14]);
    }

    // State 3 is the built screen, as the constructor leaves it.
    public static void finishBuild(Component node) {
        if (updatingCityView) return;
        node.state = 3;
    }

    // ---- default branch (kind 13: element in slot 0, child in slot 1) ----

    // The sprite sheet sits in slot 5, as selectFrame reads it.
    public static void bindSprite(Slot sprite, Component node) {
        if (updatingOther) return;
        node.slots[5] = sprite;
    }

    public static void unbindSprite(Slot sprite, Component node) {
        if (updatingOther) return;
        if (node.slots[5] == sprite) node.slots[5] = null;
    }

    public static void tick(Component node) {
        if (updatingOther) return;
        node.stage = (short) (node.stage + 1);
    }

    public static void updateDefault(Component node) {
        if (updatingOther) return;
        refreshTop(node);
    }

    public static void popChildren(Component node) {
        if (updatingOther) return;
        node.slots[1] = null;
    }

    // ---- city tick (updateNode) and stream loader (readFields) ----

    public static void setStat(int index, int value, Component node) {
        ((int[]) node.slots[0])[index] = value;
    }

    // True with the given percentage.
    public static boolean chance(int percent) {
        return nextRandom((short) 0, (short) 99) < percent;
    }

    // The city's society node (slot 2): buildings (its slot 0) and population (its slot 1).
    public static Component getLinked(Component city) {
        return (Component) city.slots[2];
    }

    // The node that pays and earns: the city (its counter 1 holds the funds, 8000 at the start).
    public static Component getSource(Component node) {
        if (node.kind == 10) {
            return node;
        }
        return getChild3(getChild16(currentRoot()));
    }

    public static void spend(int amount, Component node) {
        if (updatingPopulation && node.kind == 125) {
            return;
        }
        Component city = getSource(node);
        setStat(1, getCounter(1, city) - amount, city);
    }

    public static void earn(int amount, Component node) {
        if (updatingPopulation && node.kind == 125) {
            return;
        }
        Component city = getSource(node);
        setStat(1, getCounter(1, city) + amount, city);
    }

    // A society starts the turn of its population; a population starts with no unit handled.
    public static void beginTurn(Component node) {
        if (node.kind == 60) {
            beginTurn((Component) node.slots[0]);
            beginTurn((Component) node.slots[1]);
            return;
        }
        if (updatingGroups && node.kind == 94 || updatingPopulation && node.kind == 125) {
            return;
        }
        if (node.kind == 125) {
            setStat(1, 0, node);
        }
    }

    // At the end of the turn the population's batch closes: the next turn picks a new start offset.
    public static void endTurn(Component node) {
        if (node.kind == 60) {
            endTurn((Component) node.slots[1]);
            return;
        }
        if (updatingPopulation && node.kind == 125) {
            return;
        }
        if (node.kind == 125) {
            node.state = 0;
        }
    }

    // The population has handled all its units this turn.
    public static boolean isMaxed(Component population) {
        if (updatingPopulation) {
            return false;
        }
        return getCounter(1, population) >= getCounter(7, population);
    }

    // New citizens arrive: the unit count (counter 7) grows, up to the 500 cells.
    public static void addWorkers(int count, Component population) {
        if (updatingPopulation) {
            return;
        }
        setStat(7, Math.min(500, getCounter(7, population) + count), population);
    }

    // A building's capacity is its catalog row's level (column 6).
    public static int computeHeight(Component building) {
        return tableValue(building.state, 6, (Component) building.slots[4]);
    }

    // A building (kind 170) works once its construction (int 0 of slot 2) has come to 3.
    public static boolean isWorking(Component building) {
        return readCounter(0, building) == 3;
    }

    public static int getRating(byte which, Component population) {
        return ((int[]) population.slots[3])[which];
    }

    // The five category values (slot 5) of the kind-36 value node.
    public static int categoryValue(byte which, Component values) {
        return ((int[]) values.slots[5])[which];
    }

    // Drops the buildings that left the three groups and closes the gaps.
    public static void settle(Component groups) {
        if (updatingGroups) {
            return;
        }
        for (int g = 0; g < 3; g++) {
            Component[] list = ((Component[][]) groups.slots[4])[g];
            int n = 0;
            for (int i = 0; i < ((short[]) groups.slots[5])[g]; i++) {
                if (list[i] != null) {
                    list[n++] = list[i];
                }
            }
            for (int i = n; i < ((short[]) groups.slots[5])[g]; i++) {
                list[i] = null;
            }
            ((short[]) groups.slots[5])[g] = (short) n;
        }
    }

    public static void markComplete(Component node) {
        if (updatingCity && node.kind == 10 || updatingPopulation && node.kind == 125) {
            return;
        }
        node.phase = 1;
    }

    // The turn counter (stat 2) starts again.
    public static void resetProgress(Component city) {
        if (updatingCity) {
            return;
        }
        setStat(2, 0, city);
    }

    // The city's trend, the stage of its history (slot 7, saved with it) that updateDirectionIcon
    // sounds: the sign of the stats' pending changes after the turn. (Counter 4 is the time within
    // the city's cycle, advanceTime.)
    public static void updateDirection(Component city) {
        if (updatingCity) {
            return;
        }
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += getDelta(i, statsOf(city));
        }
        getSlotRef(city).stage = (short) (sum > 0 ? 1 : sum < 0 ? -1 : 0);
    }

    // City and game events go to the MIDlet's event queue as ordinary events (type 3).
    public static void postEvent(int code, Component node) {
        if (updatingCity && node.kind == 10 || updatingModeRecord && node.kind == 81 || midlet == null) {
            return;
        }
        queueEvent(code, 3, midlet);
    }

    // The owner's model entry (slot 5).
    public static Component findModel(Component owner) {
        if (owner == null) {
            return null;
        }
        return (Component) owner.slots[5];
    }

    public static boolean hasModel(Component entry) {
        return entry != null && entry.slots[1] != null;
    }

    public static Component getModel(Component entry) {
        return (Component) entry.slots[1];
    }

    // The number of turns the model allows.
    public static int getThreshold(Component model) {
        return model.stage;
    }

    // Clears the model info's flags (slot 0).
    public static void clearModel(Component info) {
        if (updatingMarkers && info.kind == 64) {
            return;
        }
        boolean[] flags = (boolean[]) info.slots[0];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    // Clears the flags and the model info's state.
    public static void resetModel(Component info) {
        if (updatingMarkers && info.kind == 64) {
            return;
        }
        clearModel(info);
        info.phase = 0;
    }

    // Steps the linked children of a kind-53 list (slot 1).
    public static void updateLinked(Component node) {
        Component[] children = (Component[]) node.slots[1];
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                updateNode(children[i]);
            }
        }
    }

    // A kind-213 node counts while its linked node is ready.
    public static void updateEnabled(Component node) {
        node.phase = (short) (hasLinked(node) ? 1 : 0);
    }

    // The low byte of mode; 4 expires a separator (isCounted).
    public static void setState(byte state, Component node) {
        node.mode = state;
    }

    // Drops the cached node of a resource id in one variant.
    public static void setState(int id, byte variant, Component library) {
        ((Component[]) pickNodeByCode(id, variant, library).slots[1])[normalizeCode(id)] = null;
    }

    public static void addItem(Component node) {
        if (updatingWorld) {
            return;
        }
        addToList(node, (Component) currentRoot().slots[8]);
    }

    public static void clearCache() {
        if (updatingSession) {
            return;
        }
        clearCache((Component) currentRoot().slots[15]);
    }

    // Drops the cached nodes and lists.
    public static void clearCache(Component cache) {
        if (cache == null) {
            return;
        }
        for (int i = 0; i < cache.slots.length; i++) {
            if (cache.slots[i] instanceof Component) {
                cache.slots[i] = null;
            } else if (cache.slots[i] instanceof Vector) {
                ((Vector) cache.slots[i]).removeAllElements();
            }
        }
    }

    // Empties the child list (slot 1) and its counters.
    public static void clearChildren(Component node) {
        if (node == null || updatingCity && node.kind == 10) {
            return;
        }
        if (node.slots[1] instanceof Component[]) {
            Component[] children = (Component[]) node.slots[1];
            for (int i = 0; i < children.length; i++) {
                children[i] = null;
            }
            if (node.slots[0] instanceof int[] && ((int[]) node.slots[0]).length > 1) {
                setStat(0, 0, node);
                setStat(1, 0, node);
            }
        } else if (node.slots[1] instanceof Vector) {
            ((Vector) node.slots[1]).removeAllElements();
        }
    }

    // Invalidates the cached values (int[] slot 3) so that all of them are drawn again.
    public static void refreshCache(Component node) {
        if (updatingSession && node.kind == 58) {
            return;
        }
        if (node.slots.length > 3 && node.slots[3] instanceof int[]) {
            int[] cache = (int[]) node.slots[3];
            for (int i = 0; i < cache.length; i++) {
                cache[i] = Integer.MIN_VALUE;
            }
        }
    }

    // The node's save record, written into a kind-192 memory buffer.
    public static Component snapshot(Component node) {
        if (updatingModeRecord && node.kind == 81) {
            return null;
        }
        Component buffer = new Component(192);
        buffer.slots[1] = new byte[16384];
        writeRecord(buffer, node);
        return buffer;
    }

    // The game as a suspend snapshots it (queueEvent 2, and exit): the session writes its records
    // into the record list as -95 has it (refreshEntity); the list is the snapshot.
    public static Object snapshotRecords(Component system) {
        Component root = currentRoot();
        // The settings (root slot 11: the language and the sound switch) go to record 0 when changed.
        writeRecord(childAt(0, (Component) ((Component) root.slots[10]).slots[1]), fetchNode(root));
        if (getChild16(root) != null) {
            refreshEntity(getChild16(root));
        }
        return root.slots[10];
    }

    // Saves the game after its snapshot (queueEvent 2, exit): each flagged record goes to its store
    // with its checksum (release 66), and the list is read back from the stores.
    public static void saveState(Component node) {
        if (updatingPopulation && node.kind == 125) {
            return;
        }
        Component root = currentRoot();
        Component list = (Component) ((Component) root.slots[10]).slots[1];
        for (int i = 0; i < getBucket(1, list); i++) {
            releasePlayer(childAt(i, list));
        }
        openRecords(root);
    }

    // attribute i is int i of slot 6
    public static void setAttribute(int index, int value, Component node) {
        if (updatingCityView && node.kind == 244) {
            return;
        }
        setIntValue(index, value, node);
    }

    public static void setFrame(int frame, Component node) {
        if (updatingCityView && node.kind == 244) {
            return;
        }
        selectFrame(frame, node);
    }

    public static void setHighlighted(boolean on, Component node) {
        if (updatingCity && node.kind == 10) {
            return;
        }
        node.phase = (short) (on ? 1 : 0);
    }

    // The sprite sheet that selectFrame draws from (slot 5).
    public static void setIcon(Slot icon, Component node) {
        if (updatingInfoPanel) {
            return;
        }
        node.slots[5] = icon;
    }

    public static void setOpen(boolean open, Component node) {
        node.phase = (short) (open ? 1 : 0);
    }

    // The entry count of a list (int 1 of slot 5).
    public static void setUnits(int count, Component node) {
        setIntSlot(1, count, node);
    }

    // A loaded text box lays its text out again.
    public static void refreshAfterLoad(Component node) {
        wrapText(node);
    }

    // Binds the loaded entry to its owner.
    public static void applyEntry(Component entry, Component node) {
        if (entry == null) return;
        entry.slots[0] = node;
        entry.phase = 1;
    }

    // The element's amount (16.16) is capped at the component's slot count.
    public static void applyEntry(int slotCount, Element element) {
        element.amount = Math.min(element.amount, slotCount << 16);
    }

    // ---- stream reading: bytes as writeByte writes them, shorts and ints big-endian ----

    public static short readShort(Component reader) {
        return (short) ((readNextByte(reader) & 0xff) << 8 | readNextByte(reader) & 0xff);
    }

    public static boolean readBoolean(Component reader) {
        return readNextByte(reader) != 0;
    }

    public static byte[] readByteArray(int length, Component reader) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = readNextByte(reader);
        }
        return bytes;
    }

    // Geometry: x, y, width and height as shorts.
    public static void readBase(Component reader, Component node) {
        node.state = readShort(reader);
        node.mode = readShort(reader);
        setShortSlot(0, readShort(reader), node);
        node.stage = readShort(reader);
    }

    // Counter 0 as an int.
    public static void readCommon(Component reader, Component node) {
        setStat(0, readInt(reader), node);
    }

    // phase and stage, one byte each, as writeBoth writes them.
    public static void readDefault(Component reader, Component node) {
        node.phase = readNextByte(reader);
        node.stage = readNextByte(reader);
    }

    // The three shorts of slot 0.
    public static void readItem(Component reader, Component node) {
        for (int i = 0; i < 3; i++) {
            setShortSlot(i, readShort(reader), node);
        }
    }

    // Geometry, then the int id at int 2 of slot 5.
    public static void readNamed(Component reader, Component node) {
        readBase(reader, node);
        setIntSlot(2, readInt(reader), node);
    }

    // A nested object. An optional one starts with a presence byte. Types 14 and -57 are sprite
    // sheets and 18 a short table (a short count, then the shorts); any other type is a node of that
    // kind, or of the kind that follows as a short when the type is negative, filled by readFields.
    public static Object readObject(byte type, boolean optional, boolean shared, Component reader) {
        if (optional && !readBoolean(reader)) {
            return null;
        }
        if (type == 14 || type == -57 || type == 18) {
            short[] values = new short[readShort(reader)];
            for (int i = 0; i < values.length; i++) {
                values[i] = readShort(reader);
            }
            if (type == 18) {
                return values;
            }
            Slot sheet = new Slot();
            sheet.values = values;
            sheet.image = blankImage(values);
            return sheet;
        }
        int kind = type > 0 ? type : readShort(reader);
        Component node = new Component(kind);
        readFields(reader, node);
        return node;
    }

    // A new game (command -98): the root's slot 16 takes a kind-58 session with its required
    // kind-64 part in slot 5 (isReady 58; refreshEntity saves it as record 1) and, in slot 3 where
    // buildSubNode puts a saved city, a fresh city: kind 10 built with all its parts (flag true),
    // owned by the session (its slot 6), and in slot 2 the first map (kind 106 on pack 25). The
    // parts are shown (setVisible): rewrite 58 takes the packs of shown parts only, and isReady 58
    // waits for every part present.
    public static void newGame(Component root) {
        Component session = new Component(58);
        session.slots[5] = new Component(64);
        session.slots[3] = new Component(session, true, 10);
        session.slots[2] = new Component(0, session, false);
        beginSession(session, root);
    }

    // The session's parts are shown (rewrite 58 takes the packs of shown parts only), and the
    // session is put in play in the root's slot 16.
    public static void beginSession(Component session, Component root) {
        setVisible(true, (Component) session.slots[2]);
        setVisible(true, (Component) session.slots[1]);
        setVisible(true, (Component) session.slots[3]);
        setVisible(true, (Component) session.slots[5]);
        // A session in play is saved (refreshEntity: isHandled).
        session.phase = 1;
        root.slots[16] = session;
        // The city's agents and their progress (slot 4, updateLayout), which the session's time
        // step (checkCell -> advanceTime) moves on.
        updateLayout(false, getChild3(session));
    }

    // Continue (the -17 dialog's -100): a session as newGame makes it, whose kind-64 part is read
    // from record 1 (loadState) and whose city from record 2 (buildSubNode), onto the map. The list is then read
    // again, so that the next save writes the records from their start.
    public static void continueGame(Component root) {
        Component list = (Component) ((Component) root.slots[10]).slots[1];
        Component session = new Component(58);
        session.slots[5] = new Component(64);
        if (childAt(1, list).stage != 0) {
            loadState(childAt(1, list), (Component) session.slots[5]);
        }
        session.slots[2] = new Component(0, session, false);
        buildSubNode(session);
        beginSession(session, root);
        openRecords(root);
    }

    // ---- city view commands, status panel, citizen batch, image-node cache ----

    // The session (root slot 16) holds the city data (kind 10) in slot 3, as buildSubNode sets it.
    public static Component cityDataOf(Component session) {
        return (Component) session.slots[3];
    }

    public static Component mapOf(Component session) {
        return (Component) session.slots[1];
    }

    public static Component cursorOf(Component session) {
        return (Component) session.slots[4];
    }

    public static Component economyOf(Component session) {
        return (Component) session.slots[5];
    }

    public static Component detailsOf(Component city) {
        return (Component) city.slots[4];
    }

    public static Component primaryOf(Component details) {
        return (Component) details.slots[1];
    }

    public static Component secondaryOf(Component details) {
        return (Component) details.slots[2];
    }

    public static Component tertiaryOf(Component details) {
        return (Component) details.slots[3];
    }

    // The city's selected item is kept by its details node.
    public static Component selectedItemOf(Component city) {
        return (Component) detailsOf(city).slots[4];
    }

    public static Component budgetOf(Component economy) {
        return (Component) economy.slots[1];
    }

    public static Component panelOf(Component root) {
        return (Component) root.slots[21];
    }

    public static Component scoreOf(Component root) {
        return (Component) root.slots[23];
    }

    // Root slot 19 holds the settings, a byte per setting in slots[0].
    public static Component settingsOf(Component root) {
        return (Component) root.slots[19];
    }

    public static int modeOf(int index, Component settings) {
        return ((byte[]) settings.slots[0])[index];
    }

    public static void storeSetting(int index, byte value, Component settings) {
        ((byte[]) settings.slots[0])[index] = value;
    }

    // A cursor has a selection while it points at a target (slot 2, as updateCursorTarget sets it).
    public static boolean hasSelection(Component cursor) {
        return cursor.slots[2] != null;
    }

    public static Component targetOf(Component cursor) {
        return (Component) cursor.slots[2];
    }

    public static Component placementOf(Component item) {
        return (Component) item.slots[3];
    }

    public static byte typeOf(Component node) {
        return (byte) node.state;
    }

    // A placement can be used while its count (counter 0) is positive; consume uses one.
    public static boolean canPlace(Component placement) {
        return placement != null && getCounter(0, placement) > 0;
    }

    public static void consume(Component placement) {
        ((int[]) placement.slots[0])[0]--;
    }

    // Takes the item off its tile: its position becomes (-1, -1) until it is placed again.
    public static void removeFromMap(Component item) {
        item.state = -1;
        item.mode = -1;
    }

    // The map's objects are in slots[3], counter 1 of them; returns the one at (x, y), or null.
    public static Component tileAt(int x, int y, Component map) {
        Component[] objects = (Component[]) map.slots[3];
        for (int i = 0; i < getCounter(1, map); i++) {
            if (objects[i].state == x && objects[i].mode == y) {
                return objects[i];
            }
        }
        return null;
    }

    // Cancels a pending placement: the map's cursor (slot 2) drops its target.
    public static void cancelPlacement(Component map) {
        if (map.slots[2] != null) {
            ((Component) map.slots[2]).slots[2] = null;
        }
    }

    public static void setModified(boolean modified, Component node) {
        ((short[]) node.slots[8])[1] = (short) (modified ? 1 : 0);
    }

    public static boolean isComplete(Component city) {
        return city.stage != 0;
    }

    // Number of entries in the city's set (slot 8, counter 1).
    public static int countPending(Component city) {
        return getCounter(1, (Component) city.slots[8]);
    }

    public static boolean isFlagged(byte flag, Component panel) {
        return (panel.phase & (1 << flag)) != 0;
    }

    public static boolean hasBonus(Component budget) {
        return budget.state > 0;
    }

    public static boolean isMajor(Component budget) {
        return budget.state > 1;
    }

    public static void addPoints(int points, Component score) {
        ((int[]) score.slots[0])[0] += points;
    }

    // Stage from the status mood (value 1, -100..100): 0 to 4 in steps of 50.
    public static short resolveStep(Component status) {
        int mood = getCounter(1, status);
        if (mood < -100) {
            mood = -100;
        } else if (mood > 100) {
            mood = 100;
        }
        return (short) ((mood + 100) / 50);
    }

    public static boolean isPositive(Component status) {
        return getCounter(1, status) >= 0;
    }

    // Closes the child held in the slot, as execute 6 closes slot 19: off the node, cleared, gone.
    public static void closeSlot(int index, Component node) {
        if (node.slots[index] != null) {
            removeChild((Component) node.slots[index], node);
            clearRecursive((Component) node.slots[index]);
            node.slots[index] = null;
        }
    }

    // Closes the page or menu held in slot 16.
    public static void hideMenu(Component node) {
        closeSlot(16, node);
    }

    // Closes the dialogs of slots 9 and 18.
    public static void closePanels(Component node) {
        closeSlot(9, node);
        closeSlot(18, node);
    }

    // The editor (kind 31, mode in state, target in slot 6) goes in slot 19, which command 6 closes.
    public static void openEditor(byte mode, Component target, Component node) {
        Component editor = new Component(node, mode, target, (Component) node.slots[15]);
        node.slots[19] = editor;
        appendChild2(editor, node);
    }

    // A page is a kind-52 node with the page number in state, held in slot 16.
    public static void openPage(byte page, Component node) {
        hideMenu(node);
        Component view = new Component(node, page, 52);
        node.slots[16] = view;
        appendChild2(view, node);
    }

    // Moves the child of slot `index` to the end of the node's children, so it is drawn on top.
    public static void bringToFrontExclusive(int index, Component node) {
        Component child = (Component) node.slots[index];
        if (child != null) {
            removeChild(child, node);
            appendChild2(child, node);
        }
    }

    // Text made of the template's bytes followed by the decimal value.
    public static Component format(Component template, int value) {
        byte[] head = (byte[]) template.slots[0];
        int length = cStringLength(head);
        byte[] digits = new byte[16];
        int start = formatInt(digits, value);
        byte[] bytes = new byte[length + 16 - start];
        System.arraycopy(head, 0, bytes, 0, length);
        System.arraycopy(digits, start, bytes, length, 16 - start);
        Component text = new Component(78);
        text.slots[0] = bytes;
        return text;
    }

    // The status view's labels: 0..4 for statistics 0..4, then 2 + n for label n.
    public static int indexFor(int label, Component view) {
        return 2 + label;
    }

    // Status view (kind 208) short fields: 0 population, 1 happiness, 2..4 meters, 5 icon, 6 tab.
    public static void setPopulation(int population, Component view) {
        setShortSlot(0, (short) population, view);
    }

    public static void setHappiness(int mood, Component view) {
        setShortSlot(1, (short) mood, view);
    }

    public static void updateMeter(byte meter, int value, Component view) {
        setShortSlot(meter, (short) value, view);
    }

    public static void showIcon(byte icon, Component view) {
        setShortSlot(5, icon, view);
    }

    public static void selectTab(int tab, Component view) {
        setShortSlot(6, (short) tab, view);
    }

    // Phase 5 is the stopped phase (advance neither counts down nor moves in it).
    public static boolean isFinished(Component node) {
        return (byte) node.phase == 5;
    }

    public static void assignImage(Component image, Component view) {
        view.slots[1] = image;
    }

    public static void show(Component node) {
        setVisible(true, node);
        node.phase = 0;
    }

    public static void revealItem(Component item) {
        setVisible(true, item);
    }

    // ---- citizens (kind 125: slots[1] is the Cell[500] pool) ----

    public static Cell unitAt(int index, Component population) {
        return ((Cell[]) population.slots[1])[index];
    }

    public static byte statOf(int index, byte[] stats) {
        return stats[index];
    }

    public static void setStat(int index, byte value, byte[] stats) {
        stats[index] = value;
    }

    public static boolean hasFlag(int flag, byte[] stats) {
        return stats[flag] != 0;
    }

    // Flag n of a flag word (an Element's flags): bit n, as isFlagged reads a node's phase.
    public static boolean hasFlag(int flag, int flags) {
        return (flags & 1 << flag) != 0;
    }

    public static void setFlag(int flag, boolean on, byte[] stats) {
        stats[flag] = (byte) (on ? 1 : 0);
    }

    // Flags: 24 settled, 25 acted this step, 26 to be removed, 27 blocked for this step.
    public static void resetUnit(boolean full, Cell unit) {
        if (full || unit.stats == null) {
            unit.stats = new byte[28];
            unit.task = null;
            unit.target = null;
            unit.counter = 0;
            unit.heading = -1;
        }
    }

    // Drops a task or target that is no longer an active building.
    public static void updateUnit(boolean force, Cell unit) {
        if (unit.task != null && (force || !isWorking(unit.task))) {
            unit.task = null;
        }
        if (unit.target != null && (force || !isWorking(unit.target))) {
            unit.target = null;
        }
    }

    // Heading as a tile index on the 50-wide map.
    public static int headingTo(Component target) {
        return getTileX(target) + getTileY(target) * 50;
    }

    public static void setHeading(int heading, Cell unit) {
        unit.heading = heading;
    }

    public static void stopTask(Cell unit) {
        unit.counter = 0;
        setFlag(25, true, unit.stats);
    }

    public static Component ratesOf(Component profile) {
        return profile == null ? null : (Component) profile.slots[1];
    }

    // Percent chance n (counter n of the rates); a unit whose profile (its home) carries no rates
    // always acts, so that citizens take the jobs there are.
    public static int chanceFor(byte n, Component rates) {
        return rates == null ? 100 : getCounter(n, rates);
    }

    // The unit leaves the place it is at (its target); settleUnit takes it to its task again.
    public static void releaseUnit(Cell unit) {
        unit.target = null;
    }

    public static byte ageOf(Cell unit) {
        return statOf(1, unit.stats);
    }

    // One year older; the round count starts again.
    public static void advance(Cell unit) {
        setStat(1, (byte) (ageOf(unit) + 1), unit.stats);
        setStat(0, (byte) 0, unit.stats);
    }

    public static void moveUnit(Cell unit) {
        unit.counter++;
        setFlag(25, true, unit.stats);
    }

    // A unit without a task heads for a place of the society's first group (pickFromFirstGroup).
    public static void seekTask(Cell unit) {
        if (unit.target == null) {
            unit.target = pickFromFirstGroup(true, (Component) getLinked(cityOf(currentRoot())).slots[0]);
        }
    }

    public static void expireUnit(Cell unit) {
        setFlag(26, true, unit.stats);
    }

    public static void settleUnit(Cell unit) {
        unit.target = unit.task;
        setFlag(24, true, unit.stats);
    }

    // The unit leaves its home and its workplace, which have room for another again (their
    // occupants, as releaseHandle drops them); the last unit takes the removed one's place and the
    // count (value 7) drops by one.
    public static void removeUnit(int index, Component population) {
        Cell[] cells = (Cell[]) population.slots[1];
        for (Component place : new Component[] {cells[index].profile, cells[index].task}) {
            if (place != null) {
                setIntSlot2(1, getSlotValue(place) - 1, place);
            }
        }
        int last = getCounter(7, population) - 1;
        cells[index] = cells[last];
        cells[last] = new Cell();
        ((int[]) population.slots[0])[7] = last;
    }

    // ---- image nodes (library kind 71: slots[3] the six buckets, slots[1] the byte[220] table) ----

    // The position (0..4) of a language code among the settings' codes; 0 when it is not there.
    public static int variantOf(byte code, Component settings) {
        byte[] codes = (byte[]) settings.slots[0];
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) return i;
        }
        return 0;
    }

    // The library's byte table holds each id's parent id + 1 (0 for none): the children are the
    // ids whose entry names this id.
    public static int childrenOf(int id, int[] ids, int max, Component library) {
        byte[] parents = (byte[]) library.slots[1];
        int count = 0;
        for (int child = 0; child < parents.length && count < max; child++) {
            if ((parents[child] & 0xff) == id + 1) {
                ids[count++] = child;
            }
        }
        return count;
    }

    public static void putAt(Component node, int index, Component bucket) {
        ((Component[]) bucket.slots[1])[index] = node;
    }

    // Phase 6 is the loaded phase (isReady); state 1 means queued or loading.
    public static boolean isLoaded(Component node) {
        return (byte) node.phase == 6;
    }

    public static boolean isQueued(Component node) {
        return node.state == 1 && !isLoaded(node);
    }

    // Loads a pack (kind 65) from the library file: the kind-25 stream over the chunk files
    // /gamelib.0, /gamelib.1 ..., opened once and kept in the library's named node (slots[2]) and
    // in the pack's slots[2]. After the stream's 8-byte header, the int at 8 + 4 * frame is the
    // position of the pack; there a short item count, then each item as a tag byte: 0 none, 1 a
    // byte[] (int length, bytes), 2 a font (readFont), 3 a sound (fillMimeType: int format code, int
    // length, bytes), any other tag the type that readObject reads
    // (14 a sprite sheet, 18 a short table, -1 a node whose kind follows as a short). The loaded
    // pack is its own content: slots[4] the items (what release drops), slots[1] the pack itself
    // (what allocate's takers read items from), counter 1 the item cursor, phase 6.
    public static void load(Component node) {
        Component stream = (Component) node.slots[2];
        if (stream == null) {
            Component source = (Component) node.slots[1];
            if (source.slots[2] == null) {
                source.slots[2] = new Component((Component) source.slots[1], 25);
            }
            stream = (Component) source.slots[2];
            node.slots[2] = stream;
        }
        seekTo(8 + 4 * node.stage, stream);
        seekTo(readInt(stream), stream);
        Object[] items = new Object[readShort(stream)];
        for (int i = 0; i < items.length; i++) {
            byte tag = readNextByte(node);
            if (tag == 1) {
                byte[] bytes = new byte[readInt(node)];
                readFully(bytes, 0, bytes.length, stream);
                items[i] = bytes;
            } else if (tag == 2) {
                items[i] = readFont(node);
            } else if (tag == 3) {
                BitStream sound = new BitStream();
                fillMimeType(node, sound);
                items[i] = sound;
            } else if (tag != 0) {
                items[i] = readObject(tag, false, false, node);
            }
        }
        node.slots[4] = items;
        setCounter(1, 0, node);
        node.slots[1] = node;
        node.phase = 6;
        node.state = 0;
    }

    // A font: the character table (256 glyph numbers, 255 for none), the glyph sheet (frame g is
    // glyph g: entry 6 its advance, entry 4 the spacing before it), the glyph height and the line
    // spacing as shorts. data keeps each character's advance and spacing the gap before it, which
    // charAdvance measures with.
    public static BitStream readFont(Component reader) {
        BitStream font = new BitStream();
        font.charTable = new BitStream();
        font.charTable.data = readByteArray(256, reader);
        font.sprites = (Slot) readObject((byte) 14, false, false, reader);
        font.table = new BitStream();
        font.table.entries = new int[] {readShort(reader)};
        font.lineSpacing = readShort(reader);
        drawGlyphs(font);
        short[] frames = font.sprites.values;
        font.data = new byte[256];
        for (int c = 0; c < 256; c++) {
            int glyph = font.charTable.data[c] & 0xFF;
            if (glyph != 255) {
                font.data[c] = (byte) frames[(glyph << 3) + 6];
                font.spacing = frames[(glyph << 3) + 4];
            }
        }
        return font;
    }

    // A blank placeholder image large enough for every frame of a sheet (entries 0, 1 the source
    // corner, 2, 3 the size): a flat fill of one shade, another for each sheet made, so that the
    // sheets can be seen on the screen and told apart.
    public static javax.microedition.lcdui.Image blankImage(short[] frames) {
        int w = 1, h = 1;
        for (int b = 0; b + 7 < frames.length; b += 8) {
            w = Math.max(w, frames[b] + frames[b + 2]);
            h = Math.max(h, frames[b + 1] + frames[b + 3]);
        }
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(w, h);
        Graphics g = image.getGraphics();
        sheetCount++;
        g.setColor(40 + sheetCount * 67 % 180, 40 + sheetCount * 131 % 180, 40 + sheetCount * 29 % 180);
        g.fillRect(0, 0, w, h);
        return image;
    }

    // The sheets that blankImage made, which give each its shade.
    static int sheetCount;

    // The pack's glyph sheet is blank: each glyph is drawn at load time with the phone's own font
    // into a cell of its own, white on a clear ground, and its frame takes that font's width and
    // height, as does the glyph height (table entry 0).
    static void drawGlyphs(BitStream font) {
        javax.microedition.lcdui.Font phone = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM,
                javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        short[] frames = font.sprites.values;
        int count = frames.length >> 3, cell = phone.charWidth('W') + 1, h = phone.getHeight();
        javax.microedition.lcdui.Image sheet = javax.microedition.lcdui.Image.createImage(cell * count, h);
        Graphics g = sheet.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, cell * count, h);
        g.setColor(0xFFFFFF);
        g.setFont(phone);
        for (int c = 0; c < 256; c++) {
            int glyph = font.charTable.data[c] & 0xFF;
            if (glyph < count) {
                int b = glyph << 3;
                g.drawChar((char) c, glyph * cell, 0, Graphics.TOP | Graphics.LEFT);
                frames[b] = (short) (glyph * cell);
                frames[b + 1] = 0;
                frames[b + 2] = frames[b + 6] = (short) phone.charWidth((char) c);
                frames[b + 3] = frames[b + 7] = (short) h;
            }
        }
        int[] rgb = new int[cell * count * h];
        sheet.getRGB(rgb, 0, cell * count, 0, 0, cell * count, h);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (rgb[i] & 0xFF) > 96 ? 0xFFFFFFFF : 0;
        }
        font.sprites.image = javax.microedition.lcdui.Image.createRGBImage(rgb, cell * count, h, true);
        font.table.entries[0] = h;
    }

    // Counts the uses of a bucket in its stage.
    public static void onLoaded(int id, byte variant, Component library) {
        Component bucket = pickNodeByCode(id, variant, library);
        bucket.stage++;
    }


    // ---- map drawing, border tiles, minimap, construction, building info, widgets, sound, data ----

    // The building's animation runs on the same countdown as its other movement.
    public static void animate(int x, int y, Component building) {
        advance(1, building);
    }

    // Copies the style's phase (its look) onto the target; a fresh kind-191 node resets it.
    public static void applyStyle(Component target, Component style) {
        if (target == null) {
            return;
        }
        target.phase = style.phase;
    }

    // Kind 64 keeps its counts in an int[] at slot 1.
    public static void clearCounts(Component node) {
        if (updatingMarkers) {
            return;
        }
        int[] counts = (int[]) node.slots[1];
        if (counts != null) {
            for (int i = 0; i < counts.length; i++) {
                counts[i] = 0;
            }
        }
    }

    // Empties a text box's rows (setArrayAndTarget's: slots[8], counter 1).
    public static void clearList(Component list) {
        list.slots[8] = null;
        setCounter(1, 0, list);
    }

    // A status is kept in slot 7 of the object it belongs to.
    public static void clearStatus(Component owner) {
        owner.slots[7] = null;
    }

    public static Component getStatus(Component owner) {
        return (Component) owner.slots[7];
    }

    public static boolean isOperational(Component status) {
        return status != null && status.phase != 0;
    }

    // Drops the label table (slots[27]) and its count (int 2 of slot 6).
    // The level node that stats 5 and up belong to.
    public static Component societyOf(Component city) {
        return (Component) city.slots[2];
    }

    // Draws frame 0 of the sprite when it shows inside the layer's viewport (slot 7), as
    // placeIfFree does, and tells whether it did.
    public static boolean drawImage(Component canvas, Slot sprite, int x, int y, Component layer) {
        if (sprite == null || !inBounds(sprite, 0, (Component) layer.slots[7], x, y)) {
            return false;
        }
        placeIfFree(canvas, sprite, 0, x, y, (Component) layer.slots[7]);
        return true;
    }

    public static void setClip(short x, short y, short width, short height, Component canvas) {
        ((Graphics) canvas.slots[2]).setClip(x, y, width, height);
    }

    // Sets the clip back to the whole drawing target.
    public static void resetClip(Component canvas) {
        setClip(canvas.state, canvas.mode, ((short[]) canvas.slots[0])[0], canvas.stage, canvas);
    }

    // Shorts 1 and 2 of a drawing target are its translation.
    public static void moveBy(short dx, short dy, Component g) {
        short[] fields = (short[]) g.slots[0];
        fields[1] = (short) (fields[1] + dx);
        fields[2] = (short) (fields[2] + dy);
    }

    // Draws what the image holds, by kind (paintClipped has moved g to the image's origin, shorts 1
    // and 2 of g): the root (kind 37) its focus, the shown screen in slot 6; a dialog (127) over
    // the screen under it; a screen (131 its splash, the pack's item 1 that rewriteNode gives the
    // sprite) and any other node its children (slots[2], counter 0); a sprite node (attachView:
    // the Slot in slots[5], the frame in int 0 of slots[4]) its frame. The widgets that hold no
    // bounds of their own take a plain place on the 176x208 screen: the title (7) on top, the
    // button bar (209, 24) at the bottom, the text box (186) between, the soft-key icon (99) in
    // the bar's middle, the icon panel's image (62) in the top left corner, the menu's shown
    // entries (205: the list in slot 7, each entry's label its slot-5 child) down the middle, the
    // selected one on a bar, the city menu (52) over the map. Texts are drawn with the widget's
    // font, else the Renderer's. A box (drawBox) leaves the clip on itself: it is set back to the
    // target after each.
    public static void drawContents(Component g, Component image) {
        short[] at = (short[]) g.slots[0];
        BitStream font = null;
        int line = 0;
        if (image.kind == 127 || image.kind == 7 || image.kind == 209 || image.kind == 24 || image.kind == 186 || image.kind == 205
                || image.kind == 52 || image.kind == 128 || image.kind == 222) {
            font = context.font;
            if (font == null) {
                return;
            }
            line = getFirstEntry(font) + font.lineSpacing;
        }
        switch (image.kind) {
            case 37:
                if (image.slots[6] != image) {
                    paintNode(g, (Component) image.slots[6]);
                }
                return;
            case 131:
                if (image.slots[4] != null) {
                    paintNode(g, (Component) objectAt(1, (Component) image.slots[4]));
                }
                break;
            case 127:
                paintNode(g, (Component) image.slots[1]);
                drawBox((short) 12, (short) 64, (short) 152, (short) 80, true, 0, 0, 96, g);
                resetClip(g);
                drawBox((short) 12, (short) 64, (short) 152, (short) 80, false, 255, 255, 255, g);
                resetClip(g);
                if (context.bound.contains(image) && image.slots[4] != null) {
                    drawLines(g, (Component) objectAt(getCounter(7, image), (Component) image.slots[4]), 18, 70, 140, font);
                }
                break;
            case 7:
                if (image.slots[3] != null) {
                    Component title = (Component) image.slots[3];
                    drawLabel(g, title, (176 - textWidth(title, 0, cStringLength((byte[]) title.slots[0]), font)) / 2, 4, font);
                }
                for (int i = 0; i < 2; i++) {
                    Component label = ((Component[]) image.slots[0])[i];
                    if (label != null) {
                        int width = textWidth(label, 0, cStringLength((byte[]) label.slots[0]), font);
                        drawLabel(g, label, i == 0 ? 2 : 174 - width, 206 - getFirstEntry(font), font);
                    }
                }
                return;
            case 209:
            case 24:
                drawBox((short) 0, (short) (204 - getFirstEntry(font)), (short) 176, (short) (getFirstEntry(font) + 4), true, 48, 48, 48, g);
                resetClip(g);
                break;
            case 62:
                paintNode(g, (Component) image.slots[2]);
                return;
            case 52:
                // The city menu (execute 8, the view in slot 2): a row a catalog entry, with its
                // building's picture (the map layer's sheet) and its cost (column 5); counter 0 is
                // the selected row.
                Component owner = (Component) image.slots[2];
                Component sheets = (Component) ((Component) ((Component) owner.slots[14]).slots[8]).slots[3];
                int entries = 0;
                while (entries < 50 && catalogRow(entries, owner) != null) {
                    entries++;
                }
                drawBox((short) 24, (short) 40, (short) 128, (short) (entries * 20 + 8), true, 0, 0, 96, g);
                resetClip(g);
                for (int i = 0; i < entries; i++) {
                    if (i == getCounter(0, image)) {
                        drawBox((short) 28, (short) (42 + i * 20), (short) 120, (short) 20, true, 96, 96, 160, g);
                        resetClip(g);
                    }
                    drawSprite(0, g, (short) (at[1] + 34), (short) (at[2] + 44 + i * 20), (short) 0, (short) 0, false, false, ((Slot[]) sheets.slots[2])[i]);
                    drawLabel(g, new Component((short) lookupValue(i, tableOf((Component) owner.slots[15]))), 60, 46 + i * 20, font);
                }
                return;
            case 128:
                // The building panel (openBuildingInfo): its text box (slot 21, the building's text)
                // and under the text the icon (slot 14) and the level (slot 13) pictures beside the
                // name (slot 34) and the cost (slot 33), then its stat rows that are shown (slot 35,
                // setActive): the row's, the trend's (slot 15) and the target's (slot 16) pictures.
                // A panel that the loop closes (release) while it is drawn is drawn no further.
                Component title = (Component) image.slots[34], cost = (Component) image.slots[33];
                Component[][] statRows = {(Component[]) image.slots[35], (Component[]) image.slots[15], (Component[]) image.slots[16]};
                if (title == null || cost == null) {
                    return;
                }
                paintNode(g, (Component) image.slots[21]);
                Component[] pictures = {(Component) image.slots[14], (Component) image.slots[13]};
                for (int i = 0; i < 9; i++) {
                    int row = i / 3 - 1;
                    Component picture = row < 0 ? (i < 2 ? pictures[i] : null) : statRows[i % 3][row];
                    if (picture != null && (row < 0 || (statRows[0][row] != null && statRows[0][row].phase != 0))) {
                        moveBy((short) (12 + i % 3 * 20), (short) (64 + (row + 1) * 20), g);
                        paintNode(g, picture);
                        moveBy((short) (-12 - i % 3 * 20), (short) (-64 - (row + 1) * 20), g);
                    }
                }
                drawLabel(g, title, 56, 62, font);
                drawLabel(g, cost, 56, 62 + line, font);
                return;
            case 205:
                Component list = (Component) image.slots[7];
                for (int i = 0, row = 0; list != null && i < getBucket(1, list); i++) {
                    Component entry = childAt(i, list);
                    if (entry.phase != 0 && entry.slots[5] != null) {
                        int top = 64 + row++ * (line + 6);
                        Component label = (Component) entry.slots[5];
                        if (i == getBucket(2, list)) {
                            drawBox((short) 28, (short) (top - 3), (short) 120, (short) (line + 4), true, 96, 96, 160, g);
                            resetClip(g);
                        }
                        drawLabel(g, label, (176 - textWidth(label, 0, cStringLength((byte[]) label.slots[0]), font)) / 2, top, font);
                    }
                }
                break;
            case 99:
                drawSprite(0, g, (short) (at[1] + 80), (short) (at[2] + 192), (short) 16, (short) 16, false, false, (Slot) image.slots[0]);
                return;
            case 186:
                if (image.slots[3] != null) {
                    font = (BitStream) image.slots[3];
                    line = getFirstEntry(font) + font.lineSpacing;
                }
                int bottom = 200 - getFirstEntry(font);
                drawBox((short) 4, (short) 22, (short) 168, (short) (bottom - 22), true, 16, 16, 64, g);
                resetClip(g);
                Slot frame = (Slot) image.slots[1];
                for (int i = 0; frame != null && i < 9; i += i == 3 ? 2 : 1) {
                    drawSprite(i, g, (short) (at[1] + (i % 3 == 0 ? 4 : i % 3 == 1 ? 84 : 164)), (short) (at[2] + (i / 3 == 0 ? 22 : i / 3 == 1 ? 22 + (bottom - 30) / 2 : bottom - 8)), (short) 8, (short) 8, false, false, frame);
                }
                int y = 28;
                if (image.slots[2] != null) {
                    y += drawLines(g, (Component) image.slots[2], 10, y, 156, font);
                }
                if (image.slots[8] instanceof Component[]) {
                    Component[] rows = (Component[]) image.slots[8];
                    for (int i = 0; i < getCounter(1, image) && i < rows.length; i++, y += line) {
                        if (rows[i].phase != 0) {
                            drawBox((short) 8, (short) (y - 1), (short) 160, (short) line, true, 96, 96, 160, g);
                            resetClip(g);
                        }
                        drawLabel(g, rows[i], 12, y, font);
                    }
                }
                if (image.slots[6] != null) {
                    drawLines(g, (Component) image.slots[6], 10, y + line, 156, font);
                }
                return;
            case 22:
                if (image.slots[3] != null) {
                    drawLines(g, image, 0, 0, 0, (BitStream) image.slots[3]);
                }
                return;
            case 244:
                paintNode(g, (Component) image.slots[14]);
                paintNode(g, (Component) image.slots[12]);
                break;
            case 222:
                // The city view's status panel while shown (refreshStatusPanel): in a bar at the
                // top, its view's (slot 1, kind 208) labels of the five stats (slot 10) and the
                // population (short 0). The view's shorts are its values, not a geometry, so it is
                // drawn here and not by paintNode.
                Component status = (Component) image.slots[1];
                Component[] values = (Component[]) status.slots[10];
                if (image.phase == 0 || values[4] == null) {
                    return;
                }
                drawBox((short) 0, (short) 0, (short) 176, (short) (2 * line + 4), true, 0, 0, 96, g);
                resetClip(g);
                for (int i = 0; i < 6; i++) {
                    drawLabel(g, i < 5 ? values[i] : new Component(getShort(0, status)), 2 + i % 3 * 58, 2 + i / 3 * line, font);
                }
                return;
            case 215:
                // The world is drawn a page at a time: the page (144 x 160, from 16, 16) that holds
                // the tile of the city view's map cursor (the view in slot 5, its cursor in slot 11:
                // counters 0, 1; at first the build window's middle): the ground (180), the map
                // view (130), the city's buildings (its groups, kind 94), the one being placed (the
                // view's slot 10) and the cursor (210) on its tile.
                Component view = (Component) image.slots[5];
                if (view == null || !context.bound.contains(view)) {
                    return;
                }
                Component mapCursor = (Component) view.slots[11];
                int cursorColumn = mapCursor != null ? getCounter(0, mapCursor) : 47;
                int cursorRow = mapCursor != null ? getCounter(1, mapCursor) : 35;
                int pageX = projectX(cursorColumn, cursorRow) - 16, pageY = projectY(cursorColumn, cursorRow) - 16;
                short dx = (short) ((pageX % 144 + 144) % 144 - pageX), dy = (short) ((pageY % 160 + 160) % 160 - pageY);
                moveBy(dx, dy, g);
                paintNode(g, (Component) image.slots[12]);
                paintNode(g, (Component) image.slots[8]);
                Component layer = (Component) ((Component) image.slots[8]).slots[3];
                Component city = (Component) ((Component) image.slots[6]).slots[3];
                Component groups = (Component) ((Component) city.slots[2]).slots[0];
                // The buildings at their tiles, the choice (slot 10, kind 231) at its placement node's
                // in place of a building that it moves (drawn as that building).
                Component chosen = (Component) view.slots[10];
                for (int i = 0; i < 3 * 200 && layer.slots[2] != null; i++) {
                    Component building = i == 3 * 200 - 1 ? chosen
                            : i % 200 < ((short[]) groups.slots[5])[i / 200] ? ((Component[][]) groups.slots[4])[i / 200][i % 200] : null;
                    if (building != null && (chosen == null || building != chosen.slots[1])) {
                        Component placement = building == chosen ? (Component) chosen.slots[3] : null;
                        int column = placement != null ? getCounter(0, placement) : getTileX(building);
                        int row = placement != null ? getCounter(1, placement) : getTileY(building);
                        Component shown = placement != null ? (Component) chosen.slots[1] : building;
                        Slot sheet = shown != null && isWorking(shown) ? ((Slot[]) layer.slots[2])[shown.state] : (Slot) layer.slots[0];
                        drawSprite(0, g, (short) (at[1] + projectX(column, row)), (short) (at[2] + projectY(column, row)), (short) 0, (short) 0, false, false, sheet);
                    }
                }
                moveBy((short) projectX(cursorColumn, cursorRow), (short) projectY(cursorColumn, cursorRow), g);
                paintNode(g, (Component) image.slots[10]);
                moveBy((short) (-dx - projectX(cursorColumn, cursorRow)), (short) (-dy - projectY(cursorColumn, cursorRow)), g);
                return;
            case 180:
                Component map = (Component) image.slots[6];
                for (int row = 0; map != null && row < 71; row++) {
                    for (int column = 0; column < 96; column++) {
                        int x = projectX(column, row) + at[1], y0 = projectY(column, row) + at[2];
                        if (x > -16 && x < 176 && y0 > -16 && y0 < 208) {
                            drawTile(g, column, row, -at[1], -at[2], image);
                        }
                    }
                }
                return;
            case 130:
                if (image.slots[6] != null) {
                    drawAll(g, image);
                }
                return;
            case 210:
                drawWith(g, 0, at[1] + image.state, at[2] + image.mode, 0, 0, false, false, image);
                return;
            case 88:
                // Screen 88 (-13): its children, then, in its text box under the list, the
                // description of the selected entry (slot 12, updateSlot) while one is shown.
                for (int i = 0; i < getCounter(0, image) && i < ((Component[]) image.slots[2]).length; i++) {
                    paintNode(g, ((Component[]) image.slots[2])[i]);
                }
                if (((Component) image.slots[17]).phase != 0 && context.font != null) {
                    drawLines(g, (Component) image.slots[12], 10, 140, 156, context.font);
                }
                return;
            default:
                if (image.slots.length > 5 && image.slots[5] instanceof Slot && image.slots[4] instanceof int[]) {
                    drawSprite(((int[]) image.slots[4])[0], g, at[1], at[2], (short) 0, (short) 0, false, false, (Slot) image.slots[5]);
                }
                break;
        }
        if (image.slots.length > 2 && image.slots[2] instanceof Component[] && image.slots[0] instanceof int[]) {
            Component[] children = (Component[]) image.slots[2];
            for (int i = 0; i < getCounter(0, image) && i < children.length; i++) {
                paintNode(g, children[i]);
            }
        }
    }

    // One line of text (kind 78) at x, y of g's origin; an empty text draws nothing.
    static void drawLabel(Component g, Component text, int x, int y, BitStream font) {
        short[] at = (short[]) g.slots[0];
        if (cStringLength((byte[]) text.slots[0]) > 0) {
            drawText(g, text, (short) (at[1] + x), (short) (at[2] + y), 0, -1, font);
        }
    }

    // A text box's lines at x, y of g's origin, as wrapText breaks them (kind 22: font in slot 3,
    // the text in slot 4, its width short 0); a text (kind 78) is first put in a box of the given
    // width. Returns the height drawn.
    static int drawLines(Component g, Component box, int x, int y, int width, BitStream font) {
        if (box == null) {
            return 0;
        }
        if (box.kind == 78) {
            Component text = box;
            box = new Component(22);
            box.slots[3] = font;
            box.slots[4] = text;
            setShortSlot(1, (short) 1, box);
            setRect((short) x, (short) y, (short) width, (short) 0, box);
            wrapText(box);
        }
        short[] at = (short[]) g.slots[0];
        short[] starts = (short[]) box.slots[5];
        Component text = (Component) box.slots[4];
        int lines = getShort(4, box);
        for (int i = 0; i < lines; i++) {
            int from = starts == null ? 0 : starts[i];
            int length = starts == null ? cStringLength((byte[]) text.slots[0]) : starts[i + 1] - from;
            if (length > 0) {
                drawText(g, text, (short) (at[1] + x), (short) (at[2] + y + i * (getFirstEntry(font) + font.lineSpacing)), from, length, font);
            }
        }
        return lines * (getFirstEntry(font) + font.lineSpacing);
    }

    private static void paintNode(Component g, Component node) {
        if (node == null) {
            return;
        }
        if (node.slots.length > 0 && node.slots[0] instanceof short[] && ((short[]) node.slots[0]).length > 4) {
            paintClipped(g, node);
        } else {
            drawContents(g, node);
        }
    }

    // The layer chain (head in slots[0], next in each node's slots[0]) of a map is in slot 6.
    public static Component getLayerIndex(Component map) {
        return (Component) map.slots[6];
    }

    public static Component findAt(int x, int y, Component layer) {
        for (Component node = (Component) layer.slots[0]; node != null; node = (Component) node.slots[0]) {
            if (containsPoint(x, y, node)) {
                return node;
            }
        }
        return null;
    }

    public static void removeFrom(Component node, Component layer) {
        Component previous = layer;
        for (Component current = (Component) layer.slots[0]; current != null; current = (Component) current.slots[0]) {
            if (current == node) {
                previous.slots[0] = node.slots[0];
                node.slots[0] = null;
                return;
            }
            previous = current;
        }
    }

    // The k-th entry over the three rows of slots[4], row lengths in short[] slots[5].
    public static Component groupEntryAt(short k, Component groups) {
        int index = k;
        for (int row = 0; row < 3; row++) {
            int count = ((short[]) groups.slots[5])[row];
            if (index < count) {
                return ((Component[][]) groups.slots[4])[row][index];
            }
            index -= count;
        }
        return null;
    }

    public static Component findChildByType(Component session) {
        return (Component) session.slots[3];
    }

    // A panel's own label for id, from its string pack, or null when there is none.
    public static Component findItem(int id, Component panel) {
        Object[] items = (Object[]) ((Component) panel.slots[4]).slots[4];
        if (id < 0 || id >= items.length) {
            return null;
        }
        return (Component) items[id];
    }

    // The building covering the tile, from the grid's ground chain (slot 7, as drawAll walks it).
    public static Component getBuildingAt(int x, int y, Component grid) {
        for (Component node = (Component) ((Component) grid.slots[7]).slots[0]; node != null; node = (Component) node.slots[0]) {
            if (containsPoint(x, y, node)) {
                return node;
            }
        }
        return null;
    }

    // Building queries: type in state, catalog in slots[4], tile x in phase, tile y in stage.
    public static short getSpriteIndex(Component building) {
        return building.state;
    }

    public static boolean isUnderConstruction(Component building) {
        return (byte) building.mode < 0;
    }

    public static byte getOrientation(Component building) {
        return (byte) building.mode;
    }

    public static boolean isLandmark(Component building) {
        return 0 != landmarkColumn(building.state, (Component) building.slots[4]);
    }

    public static boolean needsAttention(Component building) {
        return !isOperational(getStatus((Component) building.slots[1]));
    }

    public static int getTileX(Component building) {
        return building.phase;
    }

    public static int getTileY(Component building) {
        return building.stage;
    }

    // The view's scroll is shorts 3 and 4 of slot 0.
    public static int getScrollX(Component view) {
        return ((short[]) view.slots[0])[3];
    }

    public static int getScrollY(Component view) {
        return ((short[]) view.slots[0])[4];
    }

    // Game chain.
    public static Component getGame() {
        return currentRoot();
    }

    public static Component getPlayer(Component session) {
        return (Component) session.slots[3];
    }

    public static Component getCatalog(Component session) {
        return tableOf(session);
    }

    public static Component getProfile(Component node) {
        return (Component) node.slots[1];
    }

    // A city's stats (kind 36, slot 1): setPower moves its stat 4 and getRatio reads it, as statsOf.
    public static Component getStats(Component profile) {
        return statsOf(profile);
    }

    public static Component getOptions(Component profile) {
        return (Component) profile.slots[3];
    }

    public static short getName(Component profile) {
        return profile.state;
    }

    public static int getMood(Component city) {
        return getCounter(1, city);
    }

    public static Component getEventQueue(Component game) {
        return (Component) game.slots[10];
    }

    // Mood -100..100 to level -3..3.
    public static byte toLevel(int mood) {
        return (byte) (mood * 3 / 100);
    }

    public static void toggleOption(int option, Component options) {
        boolean[] flags = (boolean[]) options.slots[0];
        flags[option] = !flags[option];
    }

    // Child i of a list: the one list layout, childAt's (kind 139).
    public static Component getChild(int index, Component list) {
        return childAt(index, list);
    }

    // The one child of a node (slot 1), as refreshEntity asks it of the session's kind-64 part.
    public static Component getChild(Component node) {
        return getChildAlt(node);
    }

    public static boolean hasChild(Component node) {
        return node != null && getChild1Flag(node);
    }

    // A menu's entry list is a list as childAt reads it (kind 139).
    public static Component getItemAt(int index, Component menu) {
        return childAt(index, menu);
    }

    public static void setItemAt(int index, Component item, Component menu) {
        ((Component[]) menu.slots[6])[index] = item;
    }

    // Properties are the shorts of slot 0.
    public static short getProperty(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    public static int readMax(Component entry) {
        return getCounter(3, entry);
    }

    public static Component getLayer(Component region) {
        return (Component) region.slots[3];
    }

    public static Component getLayer2(Component region) {
        return (Component) region.slots[4];
    }

    public static int getOffsetCode(Component node) {
        return getCounter(0, node);
    }

    public static byte getSlotCode(Component node) {
        return (byte) node.phase;
    }

    // Byte i of counter 0, least significant first (the partner of setByteAt).
    public static int readByteAt(int index, Component node) {
        return getCounter(0, node) >> (index << 3) & 255;
    }

    // Inserts one byte into a zero-terminated text, growing it when needed.
    public static void insertByte(int at, byte value, Component text) {
        int length = cStringLength((byte[]) text.slots[0]);
        ensureTextCapacity(length + 1, text);
        byte[] bytes = (byte[]) text.slots[0];
        for (int i = length + 1; i > at; i--) {
            bytes[i] = bytes[i - 1];
        }
        bytes[at] = value;
    }

    public static boolean isAllowed(Component node) {
        return node != null && node.phase != 0;
    }

    public static boolean isReadyFlag(Component node) {
        return node.stage != 0;
    }

    public static boolean isHandled(Component node) {
        return node.phase != 0;
    }

    // Whether the item is already in the list (by equals, which compares kind-78 texts).
    public static boolean isInside(Component list, Component item) {
        for (int i = 0; i < getCounter(1, list); i++) {
            if (item.equals(((Component[]) list.slots[1])[i])) {
                return true;
            }
        }
        return false;
    }

    public static void setFlagSet(boolean flag, Component node) {
        setShortSlot(1, (short) (flag ? 1 : 0), node);
    }

    // Asks the canvas to repaint everything, or only the node's rectangle.
    public static void requestRepaint(boolean all, Component node) {
        if (context == null) {
            return;
        }
        if (all || node == null) {
            context.repaint();
        } else {
            context.repaint(node.state, node.mode, ((short[]) node.slots[0])[0], node.stage);
        }
    }

    // Is the channel's sound locked on (its stage)?
    public static boolean isLocked(Component channel) {
        return channel.stage != 0;
    }

    public static void stopPlayback(Component channel) {
        Player player = (Player) ((Component) channel.slots[0]).slots[2];
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    // Rewinds a kind-25 stream: closes the open part and clears its position.
    public static void resetIndex(Component stream) {
        try {
            if (stream.slots[3] != null) {
                ((InputStream) stream.slots[3]).close();
            }
        } catch (Exception e) {
        }
        stream.slots[3] = null;
        setCounter(2, 0, stream);
    }

    // Root defaults: no selection, nothing pending.
    public static void resetAll(Component root) {
        root.state = 0;
        root.mode = 0;
        root.phase = 0;
        root.stage = 0;
    }

    // initWorld's key aliases: entry index of the root's alias table (slot 9) reads as key type.
    public static void setKeyAlias(int index, int type, Component root) {
        ((short[]) root.slots[9])[index] = (short) type;
    }

    public static void resetAnimation(Component building) {
        setCounter(2, 0, building);
    }

    public static void notifyComplete(Component building) {
        notifyChange((Component) building.slots[1]);
    }

    public static void notifyChange(Component owner) {
        owner.phase = 1;
    }

    public static boolean isSettled(Component panel) {
        return panel.phase == 0;
    }

    public static void showMessage(byte message, Component owner) {
        setText((Component) owner.slots[7], (Component) objectAt(message, (Component) owner.slots[4]), true, (Component) owner.slots[8]);
    }

    public static void selectBuilding(short buildingType, Component panel) {
        panel.state = buildingType;
    }

    // The building panel's (128) texts: the title in slot 34 (the name of type id, nameOfType),
    // the description as its text box's text (slot 21, as rewriteNode links item 0), the cost in
    // slot 33.
    public static void setTitle(short id, Component panel) {
        panel.slots[34] = nameOfType(id, getCatalog(getChild16(getGame())));
    }

    public static void setDescription(Component text, Component panel) {
        setNextLink(text, (Component) panel.slots[21]);
    }

    public static void setIndicator(int cost, Component panel) {
        panel.slots[33] = new Component(cost, 78);
    }

    public static void setImage(Component image, Component view) {
        view.slots[4] = image;
    }

    // A text field shows a copy of the text in slots[4]; wrap asks for line wrapping.
    public static void setText(Component field, Component text, boolean wrap, Component font) {
        if (field == null || text == null) {
            return;
        }
        // A text box (kind 186) shows the text in its slot 2 with its own font and frame.
        if (field.kind == 186) {
            setNextLink(new Component(text, 78), field);
            return;
        }
        field.slots[4] = new Component(text, 78);
        field.slots[3] = font;
        if (wrap) {
            wrapText(field);
        }
    }

    // Entries first and second of a list are enabled when on (a list shorter has no such pair).
    public static void setPairs(Component menu, int first, int second, boolean on) {
        for (int i = 0; i < getBucket(1, menu); i++) {
            if (i == first || i == second) {
                setEnabled(on, getItemAt(i, menu));
            }
        }
    }

    // Brings stat i back to 0 (adjustStat keeps the totals in int[] slots[8]).
    public static void setSlotByte(byte index, Component stats) {
        adjustStat(index, -((int[]) stats.slots[8])[index], stats);
    }

    // Border tiles: kind-40 maps keep the tile codes in byte[] slots[7], 50 a row.
    public static boolean shouldHaveBorder(int x, int y, Component map) {
        return getBuildingAt(x, y, (Component) map.slots[12]) == null
                && (getBuildingAt(x + 1, y, (Component) map.slots[12]) != null
                || getBuildingAt(x, y - 1, (Component) map.slots[12]) != null
                || getBuildingAt(x - 1, y, (Component) map.slots[12]) != null
                || getBuildingAt(x, y + 1, (Component) map.slots[12]) != null);
    }

    public static boolean hasBorder(int x, int y, Component map) {
        return findAt(x, y, (Component) map.slots[6]) != null;
    }

    // A border tile is a one-cell node (tile code in mode, cell in phase/stage) at the head of the tile chain.
    public static void placeTile(byte tile, int x, int y, boolean border, Component map) {
        Component layer = (Component) map.slots[6];
        Component node = new Component(0);
        node.slots = new Object[1];
        node.mode = tile;
        node.phase = (short) x;
        node.stage = (short) y;
        node.slots[0] = layer.slots[0];
        layer.slots[0] = node;
    }

    // Terrain codes.
    public static boolean isWater(byte terrain) {
        return terrain == 1;
    }

    public static boolean isForest(byte terrain) {
        return terrain == 2;
    }

    public static boolean isRoad(byte terrain) {
        return terrain == 3;
    }

    public static boolean isRock(byte terrain) {
        return terrain == 4;
    }

    // ---- event queue, language, font text, tiles, panels, dialogs, job timer ----

    // The phone's locale (e.g. "en-US"), at most count characters; without one, "menu" so that the
    // language menu is shown.
    public static byte[] readField(byte[] languages, int count, simcitysocieties midlet) {
        String locale = System.getProperty("microedition.locale");
        if (locale == null) {
            locale = "menu";
        }
        return locale.substring(0, Math.min(count, locale.length())).getBytes();
    }

    // Position of the language in the settings' list of supported languages (slot 0), or -1.
    public static int languageIndex(byte language, Component settings) {
        byte[] languages = (byte[]) settings.slots[0];
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] == language) {
                return i;
            }
        }
        return -1;
    }

    // Turns the node on or off (phase); the sound node's phase is the sound switch.
    public static void setRunning(boolean on, Component node) {
        node.phase = (short) (on ? 1 : 0);
    }

    // Takes node out of the list's entries (slot 1, counter 0 of them in use), closing the gap.
    public static void unlink(Component node, Component list) {
        Component[] entries = (Component[]) list.slots[1];
        int count = getCounter(0, list);
        for (int i = 0; i < count; i++) {
            if (entries[i] == node) {
                System.arraycopy(entries, i + 1, entries, i, count - i - 1);
                entries[count - 1] = null;
                setCounter(0, count - 1, list);
                return;
            }
        }
    }

    // A save buffer starts with the 4-byte checksum of the bytes after it.
    public static int headerSize() {
        return 4;
    }

    public static void setChecksum(int sum, Component buffer) {
        byte[] bytes = (byte[]) buffer.slots[1];
        bytes[0] = (byte) (sum >> 24);
        bytes[1] = (byte) (sum >> 16);
        bytes[2] = (byte) (sum >> 8);
        bytes[3] = (byte) sum;
    }

    // The charTable's data maps a character to its glyph; 255 means no glyph.
    public static int glyphIndex(byte ch, BitStream charTable) {
        return charTable.data[ch & 0xFF] & 0xFF;
    }

    // Replaces count bytes of the text at position with the inserted text; no position, no change.
    public static void insertText(int position, Component insert, int count, Component text) {
        if (position < 0) {
            return;
        }
        byte[] old = (byte[]) text.slots[0];
        byte[] add = (byte[]) insert.slots[0];
        int oldLength = cStringLength(old);
        int addLength = cStringLength(add);
        byte[] result = new byte[oldLength - count + addLength + 1];
        copyBytes(result, old, 0, 0, position);
        copyBytes(result, add, position, 0, addLength);
        copyBytes(result, old, position + addLength, position + count, oldLength - position - count);
        text.slots[0] = result;
    }

    // Height in pixels of the text: its lines (separated by 13 or 10) times the glyph height.
    public static short textHeight(Component text, Slot sheet) {
        byte[] bytes = (byte[]) text.slots[0];
        int lines = 1;
        for (int i = 0; bytes[i] != 0; i++) {
            if (bytes[i] == 13 || bytes[i] == 10) {
                lines++;
            }
        }
        return (short) (lines * sheet.values[7]);
    }

    // Tile codes by group: 0-27 (0), 30 (1), 28-29 (2), 31-42 (3), 43 and up (4); negative (5).
    public static int tileGroup(byte tile) {
        if (tile < 0) {
            return 5;
        }
        if (tile < 28) {
            return 0;
        }
        if (tile < 30) {
            return 2;
        }
        if (tile == 30) {
            return 1;
        }
        if (tile < 43) {
            return 3;
        }
        return 4;
    }

    // Tile 29 stands in for a group-2 tile still to be drawn as 28.
    public static boolean isPlaceholder(byte tile) {
        return tile == 29;
    }

    // Isometric projection: a column step is 16 right and 4 down, a row step 7 left and 14 down.
    public static int projectX(int column, int row) {
        return column * 16 - row * 7;
    }

    public static int projectY(int column, int row) {
        return column * 4 + row * 14;
    }

    // The city is slot 3 of the root's slot 16.
    public static Component cityOf(Component root) {
        return (Component) getChild16(root).slots[3];
    }

    // The city and its view refer to each other through slot 6.
    public static Component viewOf(Component city) {
        return (Component) city.slots[6];
    }

    public static boolean hasLevel(Component city) {
        return levelOf(city) >= 0;
    }

    public static int stateOf(Component entity) {
        return entity.state;
    }

    // A node that no longer counts (a kind-213 switched off, or y byte 4) has been removed.
    public static boolean isRemoved(Component node) {
        return !isCounted(node);
    }

    // A group's amount is the economy's counter for the profile id.
    public static int amountOf(short id, Component economy) {
        return getCounter(id, economy);
    }

    // Group and stack items by their kind code (the state byte): 2 a group, 3 a stack.
    public static boolean isGroup(Component item) {
        return getKindCode(item) == 2;
    }

    public static boolean isStack(Component item) {
        return getKindCode(item) == 3;
    }

    // The building's style is column 0 of its table row (0, 1 or 2).
    public static byte styleOf(short building, Component table) {
        return (byte) tableValue(building, 0, table);
    }

    // The icon (slot 14) shows frame 9, 12 or 11 for styles 0, 1 and 2 when unlocked.
    public static void showUnlockedIcon(byte style, Component panel) {
        int frame;
        switch (style) {
            case 0:
                frame = 9;
                break;
            case 1:
                frame = 12;
                break;
            default:
                frame = 11;
                break;
        }
        selectFrame(frame, (Component) panel.slots[14]);
    }

    // Locked, the icon shows frame 10.
    public static void showLockedIcon(byte style, Component panel) {
        selectFrame(10, (Component) panel.slots[14]);
    }

    // Hides the selection count (stage) of a card whose markers were cleared.
    public static void clearPreview(Component card) {
        card.stage = 0;
    }

    public static void display(boolean visible, int option, Component node) {
        setActive(visible, node);
    }

    public static void updateToolbar(Component toolbar) {
        relayout(toolbar);
    }

    // The text widget (slot 4 text, wrapped on request); the owner is repainted.
    public static void bindText(Component widget, Component text, boolean wrap, Component owner) {
        widget.slots[4] = text;
        if (wrap) {
            wrapText(widget);
        }
        requestRepaint(true, owner);
    }

    // Selects the item among the list's first count entries (slot 1): its index goes to stage.
    public static void setSelection(Component item, int count, Component list) {
        Component[] entries = (Component[]) list.slots[1];
        for (int i = 0; i < count; i++) {
            if (entries[i] == item) {
                list.stage = (short) i;
                return;
            }
        }
    }

    // Animations (kind 188): slot 1 the clock (kind 121), slot 2 the target, slot 3 the track (kind
    // 75, as rewriteNode 39, attachSamples and bindLayer put it), counter 1 the length in ms; phase
    // is set and state counts the time while it runs.
    public static void bindTarget(Component target, int index, Component animation) {
        animation.slots[2 + index] = target;
    }

    // An idle animation starts at time 0 (syncFlag): its track gets its values (slot 2, entries
    // 0-3), in entries 4-7 what the target holds now (applyOpcode backward), and is relative (phase:
    // those added) when its keyframes' entry 6 says so. The animation goes on the root's list, which
    // the loop steps (stepAnimation).
    public static void startAnimation(Component animation) {
        Component track = (Component) animation.slots[3];
        if (animation.phase == 0 && track != null && track.kind == 75 && animation.slots[2] != null) {
            short[] keys = (short[]) track.slots[3];
            track.slots[2] = new int[8];
            track.phase = keys[6];
            applyOpcode(keys[4], false, track, (Component) animation.slots[2]);
        }
        syncFlag(false, animation);
        refreshTop(animation);
    }

    public static void stopAnimation(Component animation) {
        animation.phase = 0;
    }

    // A job's work done so far is its counter 0.
    public static void progressBuilding(int ticks, Component job) {
        setCounter(0, getCounter(0, job) + ticks, job);
    }

    public static void progress(int ticks, Component task) {
        setCounter(0, getCounter(0, task) + ticks, task);
    }

    // Counts the job's completed 4000-tick cycles in counter 3.
    public static void onCycleComplete(Component job) {
        setCounter(3, getCounter(3, job) + 1, job);
    }

    // ---- build menu and placement ----

    public static Component getBuildMenu(Component root) {
        return (Component) root.slots[12];
    }

    // Each special building (ids 0-8 of the kind-134 flag table) can be built once.
    public static boolean canBuild(byte id, Component menu) {
        return !((boolean[]) ((Component) menu.slots[0]).slots[0])[id];
    }

    public static void markBuildingIntensity(Component node) {
        node.phase = 1;
    }

    public static void finishItem(boolean all, Component item) {
        layout(item);
        if (all) {
            invalidate(true, item);
        }
    }

    public static void refreshMapView(Component node) {
        repaint(true, currentScreen());
    }

    // Power is the phase that setPower writes.
    public static boolean isPowered(Component node) {
        return node.phase != 0;
    }

    // The setter of getBucket (slot-5 int[]).
    public static void setPropagatedDemand(int index, int value, Component node) {
        setIntSlot(index, value, node);
    }

    public static void killAgent(Component agent) {
        if (agent != null) {
            walkTree(null, agent);
        }
    }

    public static void updateBalance(Component node) {
        invalidate(node);
    }

    public static Component getTileAt(int x, int y, Component map) {
        return tileAt(x, y, map);
    }

    public static boolean isInBounds(int x, int y, Component node) {
        return inRange(x, y);
    }

    // Footprint of the building being moved (slot 2).
    public static int measureSize(Component node) {
        Component building = (Component) node.slots[2];
        return building == null ? 1 : getExtent(building);
    }

    public static boolean isSmall(Component node) {
        return measureSize(node) < 2;
    }

    // Placement test for a size x size footprint at (x, y).
    public static boolean canPlace(int x, int y, int size, Component map) {
        return !anyOccupied(x, y, size, map);
    }

    public static short getId(Component node) {
        return node.state;
    }

    public static int getPrice(Component node) {
        int price = getCounter(2, node);
        return price > 0 ? price : 1;
    }

    // Clears the current item before the list is rewound.
    public static void resetItems(Component node) {
        node.slots[11] = null;
    }

    public static void linkItem(Component item, Component target) {
        target.slots[3] = item;
    }

    // Binds the entry to the panel (a text: it takes the entry's bytes); the detail (kind 199, which
    // has no slots) says by its phase whether one is shown.
    public static void bindSlot(Component panel, Component entry, boolean show, Component detail) {
        if (entry != null) {
            panel.slots[0] = entry.slots[0];
        }
        detail.phase = (short) (show && entry != null ? 1 : 0);
    }

    public static int collectDependents(int id, int[] ids, int max, Component library) {
        return childrenOf(id, ids, max, library);
    }

    // The city's (setMode2's base) counter `index`.
    public static int getAmount(byte index, Component city) {
        return getStat(index, city);
    }

    public static void prepareMode(Component node) {
        invalidate(node);
    }

    // Unlocks each of the list's counter-0 entries (slot-1 Component[]).
    public static void forEachLeaf(Component list) {
        Component[] items = (Component[]) list.slots[1];
        for (int i = 0; i < getCounter(0, list); i++) {
            if (items[i] != null) {
                unlock(items[i]);
            }
        }
    }

    public static void unlock(Component node) {
        node.phase = 0;
    }

    public static void closeStream(Component stream) {
        try {
            if (stream.slots[3] != null) {
                ((InputStream) stream.slots[3]).close();
            }
        } catch (Exception e) {
        }
        stream.slots[3] = null;
    }

    // A null parent detaches the header.
    public static void attachHeader(Component parent, Component header) {
        setParent(parent, header);
    }

    public static void centerOn(short left, short top, short width, short height, Component node) {
        centerIn(left, top, width, height, node);
    }

    // Recounts the per-type counts (slot-4 int[]) over the counter-1 buildings in slot 3.
    public static void recount(Component agents) {
        int[] counts = (int[]) agents.slots[4];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        for (int i = 0; i < getCounter(1, agents); i++) {
            Component building = ((Component[]) agents.slots[3])[i];
            counts[(byte) getValue(0, building)]++;
        }
    }

    public static Component getContainer(Component node) {
        return (Component) node.slots[3];
    }

    // The pending message id (root short 2, -1 for none).
    public static int getMessageId(Component node) {
        return getShortSlot(2, node);
    }

    public static void postMessage(int code, int value) {
        processEvent(currentRoot(), code, value, currentRoot());
    }

    public static void refreshList(Component list) {
        invalidate(list);
    }

    public static void releasePanel(Component panel) {
        setActive(false, panel);
        walkTree(null, panel);
    }

    public static void closeItem(Component item) {
        setActive(false, item);
    }

    public static boolean isDamaged(Component node) {
        return node.stage != 0;
    }

    public static boolean hasTheme(Component theme) {
        return theme != null;
    }

    public static int readFlags(Component input) {
        return readNextByte(input);
    }

    // ---- streams, sound, stats, widgets ----

    // Sound bytes, length first, into the clip's slot 0 (as kind 166 is read).
    public static void readState(Component source, Component clip) {
        clip.slots[0] = readByteArray(readInt(source), source);
    }

    public static Component linkedOf(Component node) {
        return getLinkedNode(node);
    }

    // Below t1 gives l1, below t2 l2, below t3 l3, otherwise l4.
    public static byte pickLevel(int value, int t1, int t2, int t3, byte l1, byte l2, byte l3, byte l4) {
        if (value < t1) {
            return l1;
        }
        if (value < t2) {
            return l2;
        }
        if (value < t3) {
            return l3;
        }
        return l4;
    }

    public static void setupPanels(Component node, Component first, boolean on, Component second) {
        node.slots[10] = first;
        node.slots[11] = second;
        node.phase = (short) (on ? 1 : 0);
    }

    public static void refreshIcon(Component node) {
        invalidate(node);
    }

    // The resource name: the base text followed by the chunk number ("/gamelib.0" ...).
    public static Component appendText(Component suffix, Component base) {
        return concat(suffix, base);
    }

    public static void loadSamples(short[] samples, Component node) {
        node.slots[3] = samples;
    }

    public static void linkSource(Component target, int index, Component source) {
        target.slots[index] = source;
    }

    public static void freeBuffer(Component buffer) {
        if (buffer != null) {
            buffer.slots[1] = null;
        }
    }

    public static int baseSlots(Component node) {
        return ((int[]) node.slots[2])[0];
    }

    public static boolean isCapped(Component node) {
        return ((short[]) node.slots[6])[0] != 0;
    }

    // List n of the map in slot n + 1 (list 2: the objects in slot 3).
    public static Component[] listOf(byte index, Component map) {
        return (Component[]) map.slots[index + 1];
    }

    public static byte directionOf(Component node) {
        return getOrientation(node);
    }

    public static int offsetX(byte direction, boolean flag, Component node) {
        return getOffsetFor(direction, flag, node);
    }

    // The y counterpart of getOffsetFor's x steps: one isometric step (4 per column, 14 per row).
    public static int offsetY(byte direction, boolean flag, Component node) {
        if (!flag) {
            return 0;
        }
        switch (direction) {
        case 0:
            return -14;
        case 1:
            return 4;
        case 2:
            return 14;
        case 3:
            return -4;
        default:
            return 0;
        }
    }

    public static short getShortSlot(int index, Component node) {
        return ((short[]) node.slots[0])[index];
    }

    public static void clearNode(Component node) {
        int[] counters = (int[]) node.slots[0];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }

    public static void appendChild(Component child, Component parent) {
        if (parent != null) {
            appendChild2(child, parent);
        }
    }

    // Width of len characters from start, advancing as drawText does.
    public static int textWidth(Component text, int start, int len, BitStream font) {
        byte[] chars = (byte[]) text.slots[0];
        short[] frames = font.sprites.values;
        int width = 0;
        boolean first = true;
        for (int i = start; i < start + len; i++) {
            byte ch = chars[i];
            if (ch == 10 || ch == 13 || ch == 31 || ch == 29) {
                continue;
            }
            int glyph = glyphIndex(ch, font.charTable);
            if (glyph != 255) {
                int base = glyph << 3;
                width += frames[base + 6] + (first ? 0 : frames[base + 4]);
                first = false;
            }
        }
        return width;
    }

    // One step in direction 0 up, 1 right, 2 down, 3 left.
    public static void tryMove(byte direction, Component node) {
        switch (direction) {
        case 0:
            node.mode--;
            break;
        case 1:
            node.state++;
            break;
        case 2:
            node.mode++;
            break;
        case 3:
            node.state--;
            break;
        default:
            break;
        }
    }

    public static void resizeTo(short width, short height, Component node) {
        setExtent(width, height, node);
    }

    // The owner's focus is its slot 3 (focusOf).
    public static void focus(Component node) {
        Component owner = getParentNode(node);
        if (owner != null) {
            owner.slots[3] = node;
        }
    }

    // Int i of a building's slot 2 (1 its occupants).
    public static int getIntSlot(int index, Component node) {
        return readCounter(index, node);
    }

    // Capacity: a building's (kind 170, computeHeight), or that of the short[] in slot 1.
    public static int computeWeight(Component node) {
        if (node.kind == 170) {
            return computeHeight(node);
        }
        short[] values = (short[]) node.slots[1];
        return values == null ? 0 : values.length;
    }

    public static boolean isPrimaryKind(byte kind) {
        return 0 <= kind && kind < 5;
    }

    // The city's history (slot 7, kind 194): counter 0 the turns until a random event may come
    // again, counter 1 the trend (applyCommand 3).
    public static Component historyOf(Component city) {
        return (Component) city.slots[7];
    }

    // The session's building catalog (kind 207, slot 1; its rows bound from pack 10).
    public static Component tableOf(Component session) {
        return (Component) session.slots[1];
    }

    public static void applyByte(byte value, Component node) {
        node.state = value;
    }

    // Map markers: the true-flag marker is the point in slot 6, the false-flag one in slot 7.
    public static void addMarker(byte bucket, int x, int y, boolean flag, Component map) {
        if (updatingTileMap) {
            return;
        }
        setSize(x, y, (Component) map.slots[flag ? 6 : 7]);
    }

    // Tiles below 0x1C (the ground group) can be built on.
    public static boolean isSolid(byte tile) {
        return 0 <= tile && tile < 0x1C;
    }

    public static void setRegionValue(int value, Component region) {
        setCounter(0, value, region);
    }

    public static int coordOf(boolean x, Component node) {
        return x ? node.state : node.mode;
    }

    public static void setRegionPosition(byte x, byte y, Component region) {
        region.state = x;
        region.mode = y;
    }

    // Trend arrow frame: 0 level, 1 up, 2 down.
    public static void setTilt(byte tilt, Component node) {
        selectFrame(tilt, node);
    }

    // ---- map cells, trees, players, layers ----

    // A page is a language code (pickNodeByCode): the library's bucket (slots[3]) of that code, as
    // the library sets them up (code 1 for the ids that no language changes) and releaseResource
    // passes them back (each bucket's level).
    public static Component nodeForPage(byte page, Component node) {
        return findById(page, node);
    }

    public static boolean anyCellOccupied(int x, int y, int layer, Component map) {
        if (updatingTileMap) {
            return false;
        }
        Object objects = map.slots[layer];
        return objects instanceof Component && tileAt(x, y, (Component) objects) != null;
    }

    public static boolean isDirectStat(byte which) {
        return isPrimaryKind(which);
    }

    // Stat `which` of the city's stats (kind 36: the values in int slot 5, setCount).
    public static int readStat(byte which, Component node) {
        return getBucket(which, node);
    }

    public static int readRaw(byte which, Component node) {
        return readIndexed(which, node);
    }

    // 102 is the fill value of a map cell that was never decoded.
    public static boolean isBlocked(int x, int y, Component map) {
        return cellValue(x, y, map) == 102;
    }

    public static boolean isAt(int x, int y, Component node) {
        return node.state == x && node.mode == y;
    }

    public static boolean isDone(Component node) {
        return node == null || isConstant(node);
    }

    public static boolean isOwnedBy(Component owner, Component root) {
        return containsNode(owner, root);
    }

    // The setter of getIntValue (slot-6 int[]).
    public static void setSlotCount(int index, int value, Component node) {
        ((int[]) node.slots[6])[index] = value;
    }

    // The history that a random event marks (applyDefaultEffect), as canAdd reads it.
    public static Component getSlotRef(Component city) {
        return historyOf(city);
    }

    public static boolean isActiveFlag(Component node) {
        return node.phase != 0;
    }

    public static boolean checkActive(Component node) {
        return node.stage != 0;
    }

    public static boolean readyToBuild(Component node) {
        return node != null && node.phase != 0;
    }

    public static int countSelected(int index, Component node) {
        return readIndexed(index, node);
    }

    public static void setIslandRoot(Component node) {
        setActive(true, node);
    }

    public static void copyState(Component source, Component target) {
        target.state = source.state;
        target.mode = source.mode;
    }

    public static int getExtent(Component node) {
        return (byte) node.state;
    }

    public static int lookupDirection(short row, int column, Component table) {
        return tableValue(row, column, table);
    }

    public static Component lookupRef(int index, Component list) {
        return childAt(index, list);
    }

    // A block read from the stream, as readObject reads one.
    public static Component makeBlock(byte type, boolean optional, boolean shared, Component reader) {
        return (Component) readObject(type, optional, shared, reader);
    }

    public static Component getChildRef(Component node) {
        return (Component) node.slots[1];
    }

    // Sets the on state that isOn reads.
    public static void updateLock(boolean on, Component node) {
        node.phase = (short) (on ? 1 : 0);
    }

    public static void applySelection(boolean on, Component node) {
        setActive(on, node);
    }

    // Row `index` of the kind-94 building groups (slot 4) and its length (slot 5), as assignHomes
    // walks the homes (row 0).
    public static Component[] getChildren(byte index, Component node) {
        return ((Component[][]) node.slots[4])[index];
    }

    public static int getGroupCount(byte index, Component node) {
        return ((short[]) node.slots[5])[index];
    }

    public static Cell slotAt(int index, Component population) {
        return unitAt(index, population);
    }

    // Walks attach each node to the given owner; a null owner detaches it.
    public static void visitNode(Component owner, Component node) {
        setParent(owner, node);
    }

    public static void emitOpcode(short opcode, short code) {
        postMessage(opcode, code);
    }

    public static void propagateUp(Component node) {
        invalidate(node);
    }

    public static void updateText(Component node) {
        invalidate(node);
    }
}
