import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class CityEngine {

    public static Element currentNode;
    public static boolean isReady;
    public static boolean isShiftActive = true;
    public static simcitysocieties city;
    public static Renderer context;
    public static boolean isFaceFlipped;
    public static int[] usageCounts;
    public static boolean disableEcologicalBuild;
    public static Element cursor;
    public static boolean isInitiated;
    public static Element poolObject;
    public static boolean isComputing;
    public static boolean evalGenerateOnRequest;
    public static boolean isDemoMode;
    public static Object _INSTANCE;
    public static boolean isLogged;
    public static boolean facadeDirty;
    public static boolean isSimulating;
    public static simcitysocieties cityView;
    public static boolean isAutosave;
    public static boolean isSleeping;
    public static boolean showEcologicalStructure;

    public static boolean isBuildingSpecial(byte id, Element node) {
        Element root = Ops.getBuildMenu(getRoot());
        if (Ops.canBuild(id, root)) {
            boolean sort = false;
            // Ids 6, 7 and 8 skip intensity marking and are built unsorted.
            if (6 != id && 7 != id && 8 != id) {
                sort = true;
                markBuildingIntensity(node);
            }
            Element _adapter_sprite = (Element) root.bits[0];
            // Records the id as the last built, and marks it in the flag table.
            _adapter_sprite.length = id;
            ((boolean[]) _adapter_sprite.bits[0])[id] = true;

            // Building
            Element building = new Element(node, (byte) (0 + id), sort);
            node.bits[10] = building;

            Ops.invalidate((Element) node.bits[21]);
            finishItem(false, (Element) node.bits[21]);
            Ops.refreshMapView(node);
            return true;
        }

        return false;
    }

    private static void updateHeightAt(PressureEntry element) {
        Element facets = element.component;

        int gain;
        if (!Ops.isPowered(facets)) {
            gain = 0;
        } else if ((byte) ((short[]) facets.bits[6])[0] == 1 && Ops.getSlot(3, facets) < 1) {
            setIntSlot2(3, Ops.getSlot(3, facets) + 1, facets);
            gain = 0;
        } else if (Ops.getSlot(2, facets) > 0) {
            setIntSlot2(2, Ops.getSlot(2, facets) - 1, facets);
            gain = 0;
        } else {
            gain = 2;
        }
        int base = gain;
        int pressure = element.pressure;

        int boost = 0;
        switch (makeBytePair(element.score)) {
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
        element.pressure = pressure + (base + boost * gain / 100);
        Ops.applyEntry(computeSlots(element.component), element);
    }

    public static boolean onCellClick(int whichPane, boolean isLeftClick, Element source) {
        if (whichPane == 0) {
            return false;
        }

        int alias = lookupAlias(whichPane, source);
        int paneUnderCursor = getBucket(1, source);
        Element Menu = (Element) source.bits[6];

        if (isLeftClick) {
            if (paneUnderCursor == whichPane) {
                setPropagatedDemand(1, 0, source);

                // Left click on the open pane closes it. Left click on another pane closes the
                // open one only when value 8 is set.
                Ops.postEvent(Menu, -122, alias, Menu);
            } else if (Ops.getValue(8, source) != 0) {
                onCellClick(paneUnderCursor, true, source);
            }
        } else {
            if (paneUnderCursor != 0) {
                // Right click while a pane is open closes it first, then reopens the requested
                // pane unless value 8 is set.
                onCellClick(paneUnderCursor, true, source);
                if (Ops.getValue(8, source) == 0) {
                    onCellClick(whichPane, false, source);
                    return true;
                }
            } else {
                setPropagatedDemand(1, whichPane, source);
                // Right click with nothing open records the pane and sets demand 0 to its maximum.
                setPropagatedDemand(0, Integer.MAX_VALUE, source);

                Ops.postEvent(Menu, -121, alias, Menu);

                // -120 is posted only if handling -121 left the same menu in slot 6.
                if ((Element) source.bits[6] == Menu) {
                    Ops.postEvent(Menu, -120, alias, Menu);
                }
            }

        }

        return true;
    }

    public static void removeInstance(byte cellType, Element node) {
        for (int i = 0; i < getCounter(1, node); i++) {
            Element building = ((Element[])node.bits[3])[i];
            if ((byte) Ops.getValue(0, building) == cellType) {

                // Agent
                Element agent = (Element)building.bits[5];
                killAgent(agent);

                // Counter
                Ops.stepCounter(1, getCounter(1, node) - 1, node);

                // Swap with the last entry
                ((Element[])node.bits[3])[i] = ((Element[])node.bits[3])[getCounter(1, node)];

                ((Element[])node.bits[3])[getCounter(1, node)] = null;
            }
        }
        ((int[])node.bits[4])[cellType]--;
    }

    private static void AdjustLayout(short x, Element context) {
        if (showEcologicalStructure) {
            return;
        }
        attachView((Drawable) getItem((int) x, (Element) context.bits[19]), (Element) context.bits[12]);
        updateBalance(context);

        // Layout
        Element world = getChild16(getRoot());
        int curr = Ops.levelOf(x, getChild1(world));
        Element[][] tabs = (Element[][]) context.bits[17];
        int i;
        // Rows 0 and 2 light the first curr - 1 tabs. Rows 1 and 3 light only tab curr - 2.
        // Example: curr 3 lights tabs 0 and 1, then tab 1. curr must be 2 to 6 to stay inside the
        // 5 tabs.
        for (i = 0; i < curr - 1; i++) {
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

        setActive(true, tabs[1][curr - 2]);
        setActive(true, tabs[3][curr - 2]);

    }

    public static boolean isBuildingMovable(byte direction, Element node) {
        int currX = getCounter(0, node);
        int currY = getCounter(1, node);
        boolean canMove = false;
        Element occupant = null;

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
                occupant = Ops.getTileAt(currX, currY, (Element) node.bits[1]);
            }
        } while (isTriggered(node) && occupant == (Element) node.bits[2] &&
                Ops.isInBounds(currX, currY, node));

        int pos = measureSize(node);
        if (Ops.isSmall(node)) {
            // Small buildings need only a one-tile footprint at the target.
            pos = 1;
        }

        if (Ops.isInBounds(currX, currY, node) &&
                Ops.canPlace(currX, currY, pos, (Element) node.bits[1])) {

            // Moves
            setPosition(currX, currY, node);
            canMove = true;
        }

        return canMove;
    }

    public static int readInt(Element node) {
        int i;
        switch (node.score) {
        // Stream
        case 25:
            byte b[] = (byte[])node.bits[1];
            readFully(b, 0, 4, node);

            // Pack
            i = ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16)
                    | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
            break;
        case 65:
            // Score 65 reads through the wrapped node in slot 2.
            i = readInt((Element) node.bits[2]);
            break;
        default:
            // Buffer
            byte data[] = (byte[])node.bits[1];
            // Read
            int off = getCounter(1, node);
            i = (data[off] & 0xff) << 24;
            i |= ((data[off + 1] & 0xff) << 16);
            i |= ((data[off + 2] & 0xff) << 8);
            i |= (data[off + 3] & 0xff);

            // Push
            Ops.stepCounter(1, getCounter(1, node) + 4, node);
        }

        return i;
    }

    public static Element buildPacket(Element node) {
        if (isLogged) {
            // No packet is built while isLogged is set.
            return null;
        }
        int total = 0;

        // Allocates packet sizes
        for (int i = 0; i < 3; i++) {
            // Total slots are the sum of the three group sizes.
            total += ((short[])node.bits[5])[i];
        }
        Element mesh = new Element(111);
        int count = total;
        if (mesh.score != 204) {
            Ops.allocate(total, mesh);
        } else {
            ensureCapacity(total, mesh);
        }
        // Counter 1 is set to the full total even though hidden particles are skipped. Trailing
        // entries then keep their allocated values.
        Ops.stepCounter(1, count, mesh);

        // Writes packet
        int offset = 0;
        for (int n = 0; n < 3; n++) {
            for (int i = 0; i < ((short[])node.bits[5])[n]; i++) {
                Element particle = ((Element[][])node.bits[4])[n][i];
                if (!Ops.isHidden(particle)) {
                    short data = Ops.getId(particle);
                    ((int[]) mesh.bits[1])[offset++] = data;
                }
            }
        }

        return mesh;
    }

    public static int getRatio(byte stored, Element node) {
        if (Ops.isResource(stored)) {
            // Both stat and limit are shifted by 100, so -100 maps to 0. Example: stat 0 against
            // limit 100 gives 100 * 100 / 200 = 50.
            return (Ops.getStat(stored, Ops.getStats(getChild3(getChild16(getRoot())))) - -100) * 100 / (readIndexed(15 + stored - 0, node) - -100);
        } else if (isInRange5to9(stored)) {
            // Ids 5 to 9 map to lookup keys 0 to 4.
            byte b = (byte) (stored - 5);
            Element root = findRoot(getChild3(getChild16(getRoot())));
            int e = selectLookup(b, root);

            if (1 == b) {
                e = findLevel((e / Ops.getPrice(root)));
            }

            return e * 100 / (lookupByte(b, node));
        }

        return 0;
    }

    public static void rewindSelection(Element node) {
        Ops.resetItems(node);
        // Rewinds the list to its start and makes its first item the current one in slots 11, 12
        // and 13.
        Ops.stepCounter(1, 0, (Element) node.bits[10]);
        Element first = (Element) getItem(-1, (Element) node.bits[10]);
        node.bits[11] = first;
        linkItem((Element) getItem(-1, (Element) node.bits[10]), (Element) node.bits[13]);
        ((Element) node.bits[12]).bits[3] = (Element) node.bits[11];
    }

    /** Fills the box, or draws only its visible edges when not filled. */
    public static void drawBox(short x, short y, short width, short height, boolean filled, int red, int green, int blue, Element node) {
        ((Graphics) node.bits[2]).setColor(red, green, blue);
        // Values 1 and 2 shift the box into node coordinates.
        short drawX = (short) (x + Ops.getValue(1, node));
        short drawY = (short) (y + Ops.getValue(2, node));
        if (!filled) {
            // Unfilled boxes draw each edge only when it lies inside the node's bounds: top, left,
            // height (length) and width (value 0).
            if (node.top <= drawY) {
                fillRect(drawX, drawY, width, (short) 1, node);
            }
            if (node.left <= drawX) {
                fillRect(drawX, drawY, (short) 1, height, node);
            }
            if (node.top + node.length >= drawY + height) {
                fillRect(drawX, (short) (drawY + height - 1), width, (short) 1, node);
            }
            if (node.left + Ops.getValue(0, node) >= drawX + width) {
                fillRect((short) (drawX + width - 1), drawY, (short) 1, height, node);
                return;
            }
        } else {
            fillRect(drawX, drawY, width, height, node);
        }
    }

    public static void updateSlot(Element context) {
        int w = getBucket(2, (Element) context.bits[7]);
        // Rebinds only when the selected bucket changes. The panel is shown only while slot 17 has
        // a nonzero phase.
        if (w != getCounter(6, context)) {
            Ops.stepCounter(6, w, context);
            Ops.bindSlot((Element) context.bits[12],
                    ((Element[])context.bits[15])[w],
                    true,
                    (Element) context.bits[17]);
            Ops.setVisible(((Element) context
                    .bits[17]).phase != 0, (Element) context.bits[14]);
            Ops.layout((Element) context.bits[14]);
        }
    }

    public static void releaseResource(int refCounts, Element element) {
        ((byte[]) element.bits[1])[refCounts]--;
        if (((byte[]) element.bits[1])[refCounts] == 0) {
            // Ids 105 to 219 take their state from the levels of entries 1 to 5. Other ids return
            // to state 1 once their count reaches zero.
            if (refCounts >= 105 && refCounts <= 219) {
                for (int i = 1; i < 6; i++) {
                    Ops.setState(refCounts, Ops.getLevel(((Element[]) element.bits[3])[i]), element);
                }
            } else {
                Ops.setState(refCounts, (byte) 1, element);
            }
        }
        int[] queue = new int[9];
        // Releases up to 9 dependents recursively, each with its own queue.
        int len = Ops.collectDependents(refCounts, queue, 9, element);
        for (int i = 0; i < len; i++) {
            releaseResource(queue[i], element);
        }
    }

    public static Element resolveTarget(Element node) {
        switch (node.score) {
        // Score 147 follows slot 5 one hop when value 5 is set and the slot is non-null.
        case 147:
            Element target = node;
            if (Ops.getValue(5, target) != 0) {
                if ((Element) target.bits[5] != null) {
                    target = (Element) target.bits[5];
                }
            }
            node = target;
            break;
        case 139:
            // Score 139 follows the selected child, -1 meaning none, and resolves it in turn.
            if (getBucket(2, node) != -1) {
                node = ((Element[]) node.bits[6])[getBucket(2, node)];

                // Recursive Seek
                node = resolveTarget(node);
            }
            break;
        }
        return node;
    }

    private static void disposeAll(Element taskRequest) {
        // Agents die first, then the slot 11 subtree, then this node. Slot 9 goes back to the
        // shared pool before the references are cleared.
        for (int i = 0; i < Ops.getCount(0, taskRequest); i++) {
            killAgent(((Element[])taskRequest.bits[8])[i]);
        }

        if ((Element) taskRequest.bits[11] != null) {
            walkTree(null, (Element) taskRequest.bits[11]);
            taskRequest.bits[11] = null;
        }

        walkTree(null, taskRequest);

        Element shared = (Element) getRoot().bits[15];
        applyAt((Element) taskRequest.bits[9], shared);

        // Cleanup
        taskRequest.bits[9] = null;
        taskRequest.bits[10] = null;
        taskRequest.bits[7] = null;
    }

    public static int lookupTable(byte baseKey, Element initiate) {
        Element slot = ((Element[])initiate.bits[1])[baseKey];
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
        int length;
        // Stops at the first of the 6 thresholds the stat reaches. If it reaches none, length ends
        // at 6, so the slot table needs 7 entries.
        for (length = 0; 6 != length
                && Ops.getStat((byte) index, initiate) < ((int[]) ((Element) initiate.bits[0]).bits[1])[length]; length++) {
        }

        return ((int[]) slot.bits[1])[(byte) length];
    }

    public static void setMode2(byte state, Element context) {
        if (evalGenerateOnRequest) {
            return;
        }
        context.phase = state;
        Element base = getChild3(getChild16(getRoot()));

        if (Ops.getAmount((byte) 5, base) <= 0 && state != 0 && state != 1) {
            // With amount 5 used up, states other than 0 and 1 only reset the base to mode 0.
            // context.phase has already taken the new state.
            if (isSleeping) {
                return;
            }
            Ops.setMode((byte) 0, base);
            return;
        }

        if (state == 5) {
            Ops.prepareMode(context);
        }

        // The base is switched off and its controller reset before the new mode is applied.
        setPower(false, base);
        Ops.getController(base).phase = 0;

        if (state == 0) {
            setChildBlock((byte) 0, (Element) context.bits[2]);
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
        Ops.setMode((byte) mode, context);
        // Refresh
        dispatchAction(context);
    }

    private static void clearLocks(Element root) {
        // Resets counters and power along the slot 8 chain until a node of score 53 is reached.
        if (root.score != 53) {
            if (isSleeping) {
                return;
            }
            Ops.stepCounter(2, 0, root);
            Ops.stepCounter(0, nextRandom((short) 6, (short) 9), root);
            Ops.stepCounter(4, 0, root);

            setPower(false, root);

            clearLocks((Element) root.bits[8]);
            return;
        }
        if (root.score != 213) {
            forEachLeaf(root);
            return;
        }
        Ops.unlock(root);
    }

    /**
     * Reads count bytes into buffer starting at off, moving on to the next
     * resource whenever the current one is used up.
     */
    public static int readFully(byte[] buffer, int off, int count, Element context) {
        int readCount = count;
        int remainingShards = off + count;
        while (true) {
            int bytesRemaining = getCounter(4, context) - getCounter(2, context);
            // When the current resource is used up, its stream is closed and the next one (counter
            // 0 plus one) is loaded. Its full length (counter 4) then becomes the bytes available.
            if (bytesRemaining <= 0) {
                Ops.closeStream(context);
                Ops.stepCounter(0, getCounter(0, context) + 1, context);
                loadResource(getCounter(0, context), context);

                bytesRemaining = getCounter(4, context);
            }

            int readSize = (readCount < bytesRemaining) ? readCount : bytesRemaining;

            try {
                int cumulativeRead = 0;
                while (true) {
                    // Writes land at off plus the bytes already copied. Example: off 10 and count
                    // 8 with 5 bytes done leaves readCount 3, so the next write starts at 15.
                    cumulativeRead += ((InputStream)context.bits[3]).read(buffer,
                            (remainingShards - readCount) + cumulativeRead, readSize - cumulativeRead);
                    if (cumulativeRead == readSize) {
                        break;
                    }
                    if (cumulativeRead < 0) {
                        throw new IOException();
                    }
                }
            } catch (Exception e) {

            }

            Ops.stepCounter(2, getCounter(2, context) +
                    readSize, context);

            readCount -= readSize;
            if (readCount <= 0) {
                break;
            }
        }
        // The return value is always the requested count.
        return count;
    }

    private static void updateSprite(int originCode, byte targetCode, int val, Element context) {
        if (showEcologicalStructure) {
            return;
        }
        Element[] fullFallbackImage;
        int textMode;
        Element buildingImage;

        // Target 6 hides the overlay instead of choosing frames.
        if (targetCode != 6) {
            int fallbackImage = (byte) (targetCode + 0) - 0;
            buildingImage = ((Element[]) context.bits[15])[originCode];


            if (showEcologicalStructure) {
                textMode = 0;
            } else if (val >= 15) {
                textMode = 7;
            } else if (val >= 6) {
                textMode = 6;
            } else if (val >= 1) {
                textMode = 5;
            } else if (val >= -5) {
                textMode = 2;
            } else if (val >= -14) {
                textMode = 3;
            } else {
                textMode = 4;
            }

            selectFrame(textMode, buildingImage);

            buildingImage = ((Element[]) context.bits[16])[originCode];

            selectFrame(fallbackImage, buildingImage);

            fullFallbackImage = (Element[]) context.bits[35];
            setActive(true, fullFallbackImage[originCode]);
        } else {
            fullFallbackImage = (Element[]) context.bits[35];
            setActive(false, fullFallbackImage[originCode]);
        }

    }

    public static void refreshLayout(Element context, Element state) {
        // The old header is detached before a new layout option replaces it.
        if ((Element) state
                .bits[7] != null) {
            Ops.attachHeader(null, (Element) state
                    .bits[7]);
            state.bits[7] = null;
        }
        Element _layoutOption = new Element(false, 152);
        state.bits[7] = _layoutOption;

        Element firstRow = getOwner(context);
        measure(context);

        int x = 0;
        short columns = getShortD(context);
        short unitWidth = columns;
        // Round the width up to an even value
        columns += (short) (unitWidth % 2);

        short objectHeight = Ops.getHeight(context);
        setExtent(columns, objectHeight, context);

        // The unrounded width decides the layout. Wider than the first row pins content at 0 with
        // the header attached. Otherwise it is centred and the header detached.
        if (unitWidth > getShortD(firstRow)) {

            Ops.setOffset((short) x, (short) x, context);

            Ops.attachHeader(firstRow, (Element) state
                    .bits[7]);

        } else {

            centerOn((short) x, (short) x, getShortD(firstRow),
                    Ops.getHeight(firstRow), context);

            Ops.attachHeader(null, (Element) state
                    .bits[7]);

        }

    }

    private static void loadFrames(Element node) {
        for (int i = 0; i < 50; i++) {
            ((FrameSet[]) node.bits[2])[i] = (FrameSet) getItem(i, (Element) node.bits[5]);
        }
        // Entries 0 to 49 fill the frame table. Entry 50 of the same source goes to slot 0.
        FrameSet last = (FrameSet) getItem(50, (Element) node.bits[5]);
        node.bits[0] = last;
        FrameSet first = (FrameSet) getItem(0, (Element) node.bits[6]);
        node.bits[1] = first;
    }

    private static void setPower(boolean on, Element node) {
        if (isSleeping) {
            return;
        }
        // Does nothing if the node is already in the requested state. Turning on removes every
        // type-5 instance first.
        if ((on ? 1 : 0) != node.phase) {
            Element agents = (Element) node.bits[4];
            agents.phase = (short) (on ? 1 : 0);
            if (on) {
                while (((int[]) agents.bits[4])[5] != 0) {
                    removeInstance((byte) 5, agents);
                }
                Ops.recount(agents);
            }
            Ops.setRunning(on, getSwitch(getContainer(node)));
            int delta;
            // Stat 4 drops by 100 when on and rises by 100 when off, so an on/off pair cancels.
            if (on) {
                delta = -100;
            } else {
                delta = 100;
            }
            adjustStat((byte) 4, delta, Ops.getStats(node));
            node.phase = (short) (on ? 1 : 0);
        }
    }

    public static void handleRefresh(Element node) {
        short score = node.score;
        if (score != 244) {
            if (score != 117 && score != 177) {
                if (score != 37) {
                    return;
                }
                if (isInitiated) {
                    return;
                }
                Ops.postMessage(-97, Ops.getMessageId(node));
                return;
            }
            return;
        }
        if (isComputing) {
            return;
        }
        // Only score 244 refreshes panels, and not while computing. Score 37 posts -97 unless
        // isInitiated.
        activatePanel((Element) node.bits[13]);
        activatePanel((Element) node.bits[12]);
        finishItem(false, (Element) node.bits[21]);
        refreshList((Element) node.bits[14]);
    }

    public static int computeValue(Element node) {
        if (node.score != 94) {
            Element stats = Ops.getStats(node);
            // Other scores take their parent's value scaled by stat table 0 as a percentage.
            int value = computeValue((Element) node.bits[0]);
            return lookupTable((byte) 0, stats) * value / 100;
        }
        int result;
        if (isLogged) {
            result = 0;
        } else {
            Element world = getChild1(getChild16(getRoot()));
            int base = lookupValue(Ops.getValue(0, node), world);
            if (Ops.isDamaged(node)) {
                // Take off 30% and clamp at zero
                int reduced = base - lookupValue(node.top, world) * 30 / 100;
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

    public static void selectFrame(int frame, Element node) {
        Drawable drawable = (Drawable) node.bits[5];
        if (drawable != null) {
            // Each frame takes 8 entries; entries 6 and 7 hold its size
            int index = frame % (((FrameSet) drawable).frames.length >> 3);
            ((int[]) node.bits[4])[0] = index;
            short width = ((FrameSet) drawable).frames[(index << 3) + 6];
            short height = ((FrameSet) drawable).frames[(index << 3) + 7];
            if (Ops.getValue(1, node) != 0) {
                width = getShortD(node);
            }
            if (Ops.getValue(2, node) != 0) {
                height = Ops.getHeight(node);
            }
            setExtent(width, height, node);
        }
    }

    public static void activatePanel(Element node) {
        short score = node.score;
        if (score != 222) {
            if (score != 24) {
                if (score != 208) {
                    return;
                }
                if ((Element) node.bits[20] != null) {
                    finishItem(true, (Element) node.bits[20]);
                }
                return;
            }
            if ((Element) node.bits[8] != null) {
                finishItem(false, (Element) node.bits[8]);
            }
            return;
        }
        // Score 222 passes activation to slot 1 only when its length is zero.
        if (node.length == 0) {
            activatePanel((Element) node.bits[1]);
        }
    }

    public static int getIconId(Element node) {
        short score = node.score;
        if (score != 20) {
            if (score != 68) {
                if (score != 107) {
                    // Examples: score 68 with counter 40 gives 149. Other scores with counter 60
                    // give 169.
                    return 163 + getCounter(0, node) - 54;
                }
                int id;
                // Score 107 uses 211 plus the theme index when a theme is set, else 202.
                if (Ops.hasTheme(Ops.getThemeNode(getChild16(getRoot())))) {
                    id = 211 + Ops.getIndex(Ops.getThemeNode(getChild16(getRoot())));
                } else {
                    id = 202;
                }
                return id;
            }
            return 143 + getCounter(0, node) - 34;
        }
        return 203 + getCounter(0, node);
    }

    public static void bindResources(Element node) {
        Element shared = (Element) getRoot().bits[15];
        Element found = Ops.findById(getCounter(1, node), shared);
        node.bits[3] = found;
        node.bits[4] = (Element) ((Element) node.bits[3]).bits[1];
        for (int i = 0; i < getCounter(0, node); i++) {
            attachChild(((Element[]) node.bits[2])[i]);
        }
    }

    public static int getModifier(byte kind, byte level) {
        if (facadeDirty) {
            return 0;
        }
        // Levels outside 0 to 6 give -1. Any kind other than 0 or 1 uses the third column.
        // facadeDirty forces 0.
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

    private static void closeSubPanel(Element node) {
        if (isComputing) {
            return;
        }
        if ((Element) node.bits[10] != null) {
            releasePanel((Element) node.bits[10]);
            node.bits[10] = null;
            // An empty list closes the item. Otherwise it is refreshed.
            if (getCounter(0, (Element) node.bits[17]) == 0) {
                Ops.closeItem((Element) node.bits[21]);
            } else {
                finishItem(false, (Element) node.bits[21]);
            }
        }
        refreshList((Element) node.bits[14]);
    }

    public static void readRect(Element input, Element rect) {
        // Stream order is left, top, width, height, then flags. Bit 0 of the flags becomes phase.
        rect.left = readShort(input);
        rect.top = readShort(input);
        setField(0, readShort(input), rect);
        rect.length = readShort(input);
        int flag;
        if ((readFlags(input) & 1) != 0) {
            flag = 1;
        } else {
            flag = 0;
        }
        rect.phase = (short) flag;
    }
}
