import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Player;

/**
 * Holds the engine's shared static state and the routines that act on Node trees. Each boolean
 * flag below, when set, makes the methods that test it return at once.
 */
public final class CityEngine {

    public static Node currentNode;

    public static boolean paused;

    public static boolean enabled = true;

    public static simcitysocieties city;

    public static GameContext context;

    public static boolean dirty;

    public static int[] tileCounts;

    public static boolean dirty2;

    public static Node cursor;

    public static boolean dirty3;

    public static Node pending;

    public static boolean locked;

    public static boolean active;

    public static Object lock;

    public static boolean paused2;

    public static boolean dirty4;

    public static boolean active2;

    public static simcitysocieties cityView;

    public static boolean autoSave;

    public static boolean animating;

    public static boolean locked2;

    /**
     * Moves g by the image's offset, draws the image's children clipped to the overlap of both
     * rectangles, then undoes the move. Line 95 must mirror line 54, or every later draw on g
     * stays shifted.
     */
    public static void paintClipped(Node g, Node image) {
        short _x = (short) (image.state - NodeOps.readField(3, image));
        short _y = (short) (image.mode - NodeOps.readField(4, image));

        NodeOps.moveBy(_x, _y, g);

        if (NodeOps.readField(1, image) != 0) {
            // Set the clipping region
            short x = (short) (g.state - getShortF(g));
            short y = (short) (g.mode - getShortE(g));
            short width = NodeOps.readField(0, g);
            short height = g.stage;

            short r_x = NodeOps.readField(3, image);
            short r_y = NodeOps.readField(4, image);
            short r_width = NodeOps.readField(0, image);
            short r_height = image.stage;

            int i2;
            int i3;
            int j;
            int k;

            j = x + width;
            i2 = r_x + r_width;
            k = y + height;
            i3 = r_y + r_height;

            // Clip
            short i5 = x > r_x ? x : r_x;
            short i6 = y > r_y ? y : r_y;
            // The overlap runs from the larger left edge to the smaller right edge. For g at x=10
            // with width 50 (right edge 60) and image at x=40 with width 40 (right edge 80), the
            // clip starts at 40 and is 20 wide.
            short clipWidth = (short) ((j < i2 ? j : i2) - i5);
            short clipHeight = (short) ((k < i3 ? k : i3) - i6);

            // When the rectangles do not overlap, the children are not drawn at all.
            if (clipWidth > 0 && clipHeight > 0) {
                NodeOps.fillRect(i5, i6, clipWidth, clipHeight, g);
                linkChildren(g, image);

                // Puts the clip back to g's own rectangle so drawing after this call is not
                // limited to the image's area.
                NodeOps.fillRect(x, y, width, height, g);
            }
        }
        else {
            linkChildren(g, image);
        }

        NodeOps.moveBy((short) -_x, (short) -_y, g);
    }

    /**
     * Writes b1 into up to i1 randomly chosen active entries whose alias is not already b2. i1 is
     * capped at the entry count minus the entries that already match.
     */
    private static void removeMatching(byte b1, int i1, byte b2, Node world) {
        Node node;
        int i;
        int j;
        int num;
        int k;
        short idx;

        if (paused2) {
            return;
        }

        node = world;

        // Count the entries of the world
        i = NodeOps.countItems((byte) 0, node);
        num = i;

        j = 0;

        if (!paused2) {
            int rows = 3;
            int cols;
            // Count the entries whose alias already matches b2
            for (int r = 0; r < rows; r++) {
                cols = ((short[]) node.slots[5])[r];

                for (int c = 0; c < cols; c++) {
                    Node obj = ((Node[][]) node.slots[4])[r][c];
                    Node physical = (Node) obj.slots[4];

                    if (lookupAlias(obj.state, physical) == b2)
                        j++;
                }
            }
        }

        i -= j;

        if (i1 > i) {
            i1 = i;
        }

        // Candidate indices. A drawn index is removed by shifting the tail left, so the same index
        // is never drawn twice.
        int list[] = new int[num];
        for (i = 0; i < num; i++) {
            list[i] = i;
        }

        for (i = 0; i < i1; i++) {
            // Keeps drawing until one write succeeds (j becomes 1) or no candidates remain. num
            // drops on every draw, including the successful one.
            for (j = 0; j == 0 && num > 0; num--) {
                // Draws a position among the num candidates still in the list.
                k = (int) nextRandom((short) 0, (short) (num - 1));

                idx = (short) k;
                node = findByPoint(idx, world);
                if (NodeOps.isActive(node) && lookupAlias(node.state, (Node) node.slots[4]) != b2) {
                    writeSlot((byte) b1, list[k], world);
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
     * Stops whatever is playing, then plays the track that b1 selects. Codes 0 to 2 all map to
     * track 0, and code 7 maps to track 9.
     */
    public static void queueSound(byte b1, boolean stopCurrent, boolean byteSwap, Node world) {
        if (dirty2)
            return;

        if (!NodeOps.isPlaying(world))
            return;

        NodeOps.stop(world);
        Node sounds = (Node) world.slots[1];

        int idx = -1;

        switch (b1) {
            case 0:
                idx = 0;
                break;
            case 1:
                idx = 0;
                break;
            case 2:
                idx = 0;
                break;
            case 3:
                idx = 1;
                break;
            case 4:
                idx = 2;
                break;
            case 5:
                idx = 3;
                break;
            case 6:
                idx = 4;
                break;
            case 7:
                idx = 9;
                break;
            case 8:
                idx = 5;
                break;
            case 9:
                idx = 6;
                break;
            case 10:
                idx = 7;
                break;
            case 11:
                idx = 8;
                break;
        }

        Node dd = null;

        // Bank choice: code 0 uses bank 1, code 1 uses bank 2, and codes 2 to 11 use bank 0. Any
        // other code leaves dd null and idx at -1.
        if (b1 >= 0 && b1 < 1) {
            dd = (Node) ((Node) sounds.slots[1]).slots[1];
        }
        else if (b1 >= 1 && b1 < 2) {
            dd = (Node) ((Node) sounds.slots[2]).slots[1];
        }
        else if (b1 >= 2 && b1 < 12) {
            dd = (Node) ((Node) sounds.slots[0]).slots[1];
        }

        Sound music = (Sound) elementAt(idx, dd);
        playTrack(music, world);
    }

    /**
     * Replaces n bytes of the target string at i1 with the whole zero-terminated string from
     * image. The target shrinks or grows to fit.
     */
    public static void copyBytes(int i1, Node image, int n, Node target) {
        Node byteImage = image;
        Node byteTarget = target;

        int nLen = cStringLength((byte[]) byteImage.slots[0]);

        if (nLen < n) {
            int i;

            // Copy through the string
            for (i = 0; i < nLen; i++)
                ((byte[]) byteTarget.slots[0])[i1 + i] = ((byte[]) byteImage.slots[0])[i];

            // Shift the rest of the target string left over the unused space
            int pad = n - nLen;
            // With n=5 and a 3-byte source, pad is 2, so the bytes from i1+5 onward move to i1+3.
            i = i1 + nLen;
            do {
                ((byte[]) byteTarget.slots[0])[i] = ((byte[]) byteTarget.slots[0])[i + pad];
            } while (((byte[]) byteTarget.slots[0])[i++] != 0);
        }
        else {
            // Copy the first n characters
            for (int i = 0; i < n; i++)
                ((byte[]) byteTarget.slots[0])[i1 + i] = ((byte[]) byteImage.slots[0])[i];

            // Insert the remaining characters
            for (int i = n; i < nLen; i++)
                NodeOps.insertByte(i1 + i, ((byte[]) byteImage.slots[0])[i], byteTarget);
        }
    }

    /**
     * Records newPlayer as queued even when it is already the loaded player. The swap itself
     * happens under the workspace lock.
     */
    public static void assignPlayer(Sound newPlayer, Node world) {
        if (dirty2)
            return;

        Sound bits = (Sound) world.slots[0];
        bits.queued = newPlayer;

        Node node = (Node) (bits.channel);

        Node newPlayer1 = null;
        if (newPlayer != null) {
            newPlayer1 = newPlayer.data;
        }

        synchronized (getWorkspace()) {
            if (node.slots[0] != null) {
                if (NodeOps.isLocked(node) || isEnabled(node)) {
                    NodeOps.stopPlayback(node);
                }

                // Keep the current player if it is already loaded
                if (((Node) node.slots[0]) == newPlayer1 &&
                    (((Player) ((Node) node.slots[0]).slots[2]) != null)) {
                    return;
                }

                // Release the previous player unless its state is 300
                if (getPlayerState((Node) node.slots[0]) != 300) {
                    closeResources((Node) node.slots[0]);
                }
            }

            // Apply new player
            node.slots[0] = newPlayer1;
            if (node.slots[0] != null) {
                // A player is created only if this Node has none yet. An existing one is reused.
                if (((Player) (newPlayer1.slots[2])) == null) {
                    startPlayback((Node) node.slots[0]);
                }

                // Copies the node's flag and mode onto the newly attached player.
                NodeOps.setFlag(node.phase != 0, node);
                NodeOps.setMode(node.mode, node);
            }
        }
    }

    /**
     * Field 5 picks the axis: nonzero means vertical (y), zero means horizontal (x). The release
     * and clamp at the end run even when there are no children.
     */
    public static void arrangeObjects(Node world) {
        int i = 0;

        if (childCount(1, world) > 0) {
            Node node = getLinkedNode(world);
            Node node2 = findVisibleChild(world);
            Node node3 = (Node) world.slots[9];

            // Does the content overflow the container
            if (NodeOps.readField(5, world) != 0) {
                if ((lastIndex(node2) - getShortC(node)) > NodeOps.getShortG(node3)) {
                    i = 1;
                }
            }
            else if ((firstIndex(node2) - NodeOps.getLevel2Safe(node)) > getShortD(node3)) {
                i = 1;
            }

            int xOffset = NodeOps.readField(3, node3);
            int yOffset = NodeOps.readField(4, node3);

            // Centring applies only when field 6 is set and the content does not overflow.
            // Otherwise the offset aligns to the linked node's start.
            if (NodeOps.readField(6, world) != 0 && i == 0) {
                int extra = 0;

                // Calculate the x,y offset to put the object in the middle of
                // the display
                if (NodeOps.readField(5, world) != 0) {
                    // Spare room is the container size minus the content span. If the container is
                    // 100 and the span 60, extra is 40 and the offset becomes -20, which centres
                    // the content.
                    extra = NodeOps.getShortG(node3) + getShortC(node) - lastIndex(node2);
                    yOffset = (short) ((-extra) / 2);
                }
                else {
                    extra = getShortD(node3) + NodeOps.getLevel2Safe(node) - firstIndex(node2);
                    xOffset = (short) ((-(extra)) / 2);
                }
            }
            else if (NodeOps.readField(5, world) != 0) {
                yOffset = getShortC(node);
            }
            else {
                xOffset = NodeOps.getLevel2Safe(node);
            }

            // Commit the offset
            setShortSlot(3, (short) xOffset, node3);
            setShortSlot(4, (short) yOffset, node3);

            requestRepaint(true, currentRoot());
        }

        NodeOps.releaseChild(world);
        clampScroll(world);
    }

    public static void loadSprites(Node sprite, int spriteType, Node world) {
        if (locked2)
            return;

        Node table = getChild2(getChild16(currentRoot()));

        Node colorTable = (Node) world.slots[20];
        Node list = (Node) ((Node) currentRoot().slots[6]);

        // Membership is read before the table is cleared, so the highlight can be restored
        // afterwards.
        boolean highlighted = containsNode(list, colorTable);

        // Assign the new sprites
        clearTable(world);
        setIntValue(2, countChildren(sprite), world);

        // Add objects to the display object list
        int i;
        int k = NodeOps.readCount(2, world);
        // Sized from the count just stored by setIntValue, one entry per sprite code.
        world.slots[27] = new Node[k];
        for (i = 0; i < k; i++)
            ((Node[]) world.slots[27])[i] = new Node(lookupEntry(((short[]) sprite.slots[1])[i], table), 78);

        // Update the world and table
        initPanels((Node[]) world.slots[27], k, (Node) world.slots[20], 16, (Node) world.slots[21]);

        NodeOps.setOwner(spriteType, (Node) world.slots[20]);
        setFlag2(true, (Node) world.slots[20]);

        if (highlighted)
            NodeOps.arrangeMore((Node) world.slots[20]);
    }

    /**
     * Products are 16.16 fixed point, hence the shift by 16. Type 0 is clamped to 0..500, type 1
     * to plus or minus 100 times type 0, and any other type to 0..type 0.
     */
    private static int computeClampedValue(byte type, Node world) {
        if (dirty4)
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
            result = ((int[]) world.slots[2])[type] * (countCells(7, world) * 200) >> 16;
            min = -100 * computeClampedValue((byte) 0, world);
            max = 100 * computeClampedValue((byte) 0, world);
        }
        else {
            result = ((int[]) world.slots[2])[type] * countCells(7, world) >> 16;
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
    public static boolean isPositionFree(int x, int y, boolean includeFire, boolean includePolice, Node world) {
        // Loop through the obstacles
        int i = 0;
        for (i = 0; i < countCells(1, world); i++) {
            Node item1;
            Node item;

            // Grab the object
            item = ((Node[]) world.slots[3])[i];

            if (NodeOps.hasFlag((byte) 8, item)) {
                item1 = item;
                if ((getX(item1) == x && getY(item1) == y)
                    || (hasAnimation(item) && NodeOps.readField(3, item1) == x && NodeOps.readField(4, item1) == y)) {
                    if (includePolice &&
                        NodeOps.readByteAt(1, item1) > 40)
                        continue;
                    return false;
                }
            }
            else if (includeFire && hasAnimation(item)
                     && NodeOps.hasFlag((byte) 10, item)) {
                Node item2 = item;

                if (((getX(item2) == x && getY(item2) == y)
                     || (NodeOps.readField(3, item2) == x && NodeOps.readField(4, item2) == y))
                    && getSlotCode((Node) item.slots[4]) != 0
                    && getSlotCode((Node) item.slots[4]) != 3) {
                    return false;
                }
            }
        }

        // Is a valid position
        return true;
    }

    /**
     * Kind 64 links into child 1 of the tail list, and other kinds into child 2. Any slot-5 chain
     * is refreshed first, so earlier links are made before this one.
     */
    public static void refreshEntity(Node node) {
        if (node.kind != 64) {
            if (dirty)
                return;

            Node head = (Node) ((Node) currentRoot().slots[10]);
            Node tail = (Node) ((Node) head.slots[1]);

            if (NodeOps.isHandled(node)) {
                // Grab the current list position
                Node list1 = (Node) node.slots[5];
                if (list1 != null)
                    refreshEntity(list1);

                Node value;
                if ((Node) node.slots[3] != null) {
                    if (NodeOps.hasChild(list1) && isKindNot2(NodeOps.getChild(list1)))
                        return;

                    // Add the value to the list, and then store it
                    value = NodeOps.getChildAt(2, tail);

                    linkPair(value, (Node) node.slots[3]);
                    NodeOps.markChanged(true, value);
                }
            }
            return;
        }
        else {
            if (autoSave)
                return;

            // Add the value to the list, and then store it
            Node value = NodeOps.getChildAt(1, (Node) ((Node) currentRoot().slots[10]).slots[1]);

            linkPair(value, node);
            NodeOps.markChanged(true, value);
        }
    }

    private static void applyCommand(byte type, int value, Node player) {
        if (animating)
            return;

        switch (type) {
            case 0:
                NodeOps.applyDelay(20000, player);
                break;
            case 1:
            case 2: {
                int delta;
                int shift;
                // value packs two digits: the tens give the slot, and the units times 5 give the
                // shift. For 37 that is slot 3 and shift 35, negated for type 2. Slots 5 and up go
                // to the level node as slot minus 5.
                delta = value / 10;
                shift = (value % 10) * 5;

                if (type == 2)
                    shift = -shift;

                if (delta < 5) {
                    if (shift != 0)
                        writeSlot2((byte) delta, shift, (Node) player.slots[1]);
                    else
                        NodeOps.setSlotByte((byte) delta, (Node) player.slots[1]);
                }
                else {
                    delta -= 5;

                    Node level = countChildrenFor(player);
                    if (shift != 0)
                        writeSlot2((byte) delta, (int) (((long) (shift << 16) << 16) / 6553600), level);
                    else
                        NodeOps.setSlotByte((byte) delta, level);
                }
            }
                break;
            case 3: {
                Node remainder = (Node) player.slots[7];
                // Map 0..99 onto -100..100
                NodeOps.setCount(1, -100 + (value * 200 + 49) / 99, remainder);
            }
                break;
        }
    }

    public static void updateButtons(Node world) {
        Node next = findChildByType(getChild16(currentRoot()));
        Node next2 = (Node) (!animating ? (Node) next.slots[5] : null);

        boolean moveReserved = ((Node) next2.slots[2] != null) &&
                               !isReady2(next) && NodeOps.isReadyFlag(next);

        if (NodeOps.readField(7, world) != 0 &&
            (!isAllowed((Node) world.slots[16]) || moveReserved)) {
            if (!isAllowed((Node) world.slots[16]) && moveReserved)
                setFlag2(true, (Node) world.slots[16]);
        }
        else {
            if ((Node) world.slots[16] != null)
                setFlag2(false, (Node) world.slots[16]);
        }
    }

    /**
     * Scans row 0 cyclically from a random column. The result is the first needy entry with code
     * 0, or else the last needy entry scanned. The chosen entry's counter 1 goes up by one.
     */
    public static Node findNeediestObject(Node player) {
        if (paused2)
            return null;

        Node result = null;
        short[] bridgeRuleCodes = (short[]) player.slots[5];
        short idx = 0;
        int k;

        Node needyPhysical = null;

        // Start from a random entry
        if (bridgeRuleCodes[0] > 0) {
            k = (int) nextRandom((short) 0, (short) (bridgeRuleCodes[0] - 1));
            idx = (short) k;
        }

        // Check for a needy object
        for (int i = 0; i < bridgeRuleCodes[0]; i++) {
            // Grab the table of logical objects
            Node[][] taskList = (Node[][]) player.slots[4];

            int j = (i + idx);
            int column = j % bridgeRuleCodes[0];
            Node order = taskList[0][column];

            byte code = getKindCode(order);
            int remainder = NodeOps.isActive(order) ?
                            getWeight(order) - NodeOps.readMax(order) : 0;

            // Inactive entries count as having no need, so they are skipped.
            if (remainder <= 0) {
                continue;
            }

            needyPhysical = order;

            if (code == 0)
                break;
        }

        result = needyPhysical;

        if (result != null) {
            adjustCounter(1, NodeOps.readCounter(1, result) + 1, result);
        }

        return (result);
    }

    public static void resetObject(Node world) {
        switch (world.kind) {
            case 64: {
                if (autoSave)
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
                setLevel(NodeOps.readField(7, world), world);
                switchTo(NodeOps.readField(8, world), world);
                initTimer(1000, world);
                break;
            case 134:
                // Clear the bits
                for (int i1 = 0; i1 < ((boolean[]) world.slots[0]).length; i1++)
                    ((boolean[]) world.slots[0])[i1] = false;

                world.phase = 1;
                world.stage = (short) 10;
                break;
            default:
                synchronized (getWorkspace()) {
                    world.state = 0;
                    NodeOps.resetNode((Node) world.slots[0]);
                    // Reset the display mode
                    NodeOps.setMode(world.mode, world);
                    // Reset the active layers
                    NodeOps.setFlag(world.phase != 0, world);
                    break;
                }
        }

    }

    public static byte readNextByte(Node world) {
        switch (world.kind) {
            case 25: {
                // Once position counter 2 reaches limit 4, the stream is rewound and block counter
                // 0 moves on before the next read.
                if (countCells(2, world) >= countCells(4, world)) {
                    NodeOps.resetIndex(world);

                    NodeOps.setCount(0, countCells(0, world) + 1, world);
                    setBytes(countCells(0, world), world);
                }

                byte[] permutation = (byte[]) world.slots[1];
                int increment = 1;

                try {
                    int actual;
                    do {
                        // Fill the buffer from the stream
                        actual = ((InputStream) world.slots[3]).read(permutation, 0, increment);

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
                catch (Exception e7) {
                }

                // Increase the state
                NodeOps.setCount(2, countCells(2, world) + 1, world);
                // Return the byte
                return permutation[0];
            }
            case 65: {
                // Kind 65 reads through the node held in slot 2.
                world = (Node) world.slots[2];
                // Return the read result
                return readNextByte(world);
            }
            // Kind 192 reads from the in-memory buffer at counter 2. Other kinds use counter 1.
            case 192: {
                byte[] permutation = (byte[]) world.slots[1];
                int idx = countCells(2, world);

                // Increase the state
                NodeOps.setCount(2, idx + 1, world);
                // Return the Byte
                return permutation[idx];
            }
            default: {
                byte[] permutation = (byte[]) world.slots[1];
                int idx = countCells(1, world);

                // Increase the state
                NodeOps.setCount(1, idx + 1, world);
                // Return the Byte
                return permutation[idx];
            }
        }
    }

    public static void initWorld(Node body) {
        NodeOps.resetAll(body);

        setShortSlot(2, (short) -1, body);
        short[] physicsState = new short[26];
        body.slots[9] = physicsState;

        setShortSlot(10, (short) 0, body);
        setShortSlot(6, (short) 1, body);
        setIntSlot(1, 0, body);
        setShortSlot(8, (short) 1, body);
        setShortSlot(9, (short) 0, body);

        Node physics = new Node(121);
        body.slots[8] = physics;

        // Registers body as the current world before it is positioned from the cursor bounds.
        currentNode.slots[1] = body;

        // The body refers to itself through slot 6.
        body.slots[6] = body;
        short[] bounds = (short[]) cursor.slots[1];
        initWithCoords(bounds[0],
                       bounds[1],
                       bounds[2],
                       bounds[3],
                       body);
        NodeOps.setSlotFlag(22, 6, body);
        NodeOps.setSlotFlag(23, 6, body);

        NodeOps.setSlotFlag(20, 5, body);
        NodeOps.setSlotFlag(24, 5, body);
        NodeOps.setSlotFlag(25, 6, body);

    }

    /**
     * Writes the scroll that brings delta into view inside container. If container is not an
     * ancestor of delta, the result is (0, 0).
     */
    public static void computeOffset(short nOffset[], Node delta, boolean fallbackToTail,
    Node container) {
        int scrollX = 0, scrollY = 0;
        int tailWidth = 0;
        int tailHeight = 0;

        // Sum the offsets of the enclosing nodes up to the container
        Node tail = readPrimary(delta);
        while (tail != null && tail != container) {
            tailWidth += NodeOps.getLevel2Safe(tail) - NodeOps.readField(3, tail);
            tailHeight += getShortC(tail) - NodeOps.readField(4, tail);
            tail = readPrimary(tail);
        }

        if (tail == null) {
            nOffset[0] = 0;
            nOffset[1] = 0;
            return;
        }

        // Determine the tail coordinates
        int nXOffset = tailWidth + NodeOps.getLevel2Safe(delta) -
                       NodeOps.readField(3, container);
        int nYOffset = tailHeight + getShortC(delta) -
                       NodeOps.readField(4, container);
        // Positive etWidth is how far delta's end lies past the container's end. An item at 90
        // with width 30 in a container 100 wide gives 20.
        int etWidth = nXOffset + getShortD(delta) -
                      NodeOps.readField(0, container);
        int etHeight = nYOffset + NodeOps.getShortG(delta) -
                       container.stage;

        // Does the item exceed the container
        boolean xOverflow = getShortD(delta) > NodeOps.readField(0, container);
        boolean yOverflow = NodeOps.getShortG(delta) >
                                 container.stage;

        if (xOverflow) {
            // An item larger than the container aligns to its end when fallbackToTail is set, and
            // to its start otherwise.
            scrollX = fallbackToTail ? etWidth : nXOffset;
        }
        else {
            // Scroll just enough to bring the offscreen end into view
            if (nXOffset < 0)
                scrollX = nXOffset;
            if (etWidth > 0)
                scrollX = etWidth;
        }

        if (yOverflow) {
            scrollY = fallbackToTail ? etHeight : nYOffset;
        }
        else {
            // Scroll just enough to bring the offscreen end into view
            if (nYOffset < 0)
                scrollY = nYOffset;
            if (etHeight > 0)
                scrollY = etHeight;
        }

        nOffset[0] = (short) scrollX;
        nOffset[1] = (short) scrollY;

    }

    public static void updateConnection(int comp, Node world) {
        if (world.kind != 238)
            return;

        // Each comp uses a pair of entries starting at 4. A byte value of 3 selects entries 10 and
        // 11.
        int targetLength = 4 + 2 * NodeOps.readByteAt2(comp, world);

        // Get the list to update
        int codesIndex = targetLength;
        int actionPlan = codesIndex + 1;
        attachChild((Node) elementAt(codesIndex,
                                (Node) world.slots[4]),
                               (Node) ((Node) world.slots[15]).slots[4]);

        if (readShortField(0, world) != 0) {
            attachChild(
                (Node) elementAt(actionPlan,
                            (Node) world.slots[4]),
                (Node) ((Node) world.slots[15]).slots[3]);

            setIntSlot2(-96, (Node) ((Node) world.slots[15]).slots[3]);
        }
    }

    /**
     * When the city has no children, the entry tagged -18 is moved to the end of list 7, and the
     * others shift up by one.
     */
    public static void removeObject(Node world) {
        if (countChildrenOf(city) == 0) {
            Node list = (Node) world.slots[7];
            Node list2 = (Node) world.slots[7];

            // Find the entry tagged -18
            int k = childCount(1, list2);
            int i = 0;
            while (true) {
                if (i >= k) {
                    i = -1;
                    break;
                }
                if ((byte) NodeOps.readField(8, NodeOps.getItemAt(i, list2)) == -18)
                    break;
                i++;
            }

            // Move that entry to the end of the list
            k = childCount(1, list);
            Node aObj = NodeOps.getItemAt(i, list);

            clearFirst(false, aObj);
            setFlag2(false, aObj);

            for (; i < k - 1; i++)
                NodeOps.setItemAt(i, NodeOps.getItemAt(i + 1, list), list);

            NodeOps.setItemAt(k - 1, aObj, list);
        }

        short nCode = readShortField(0, world);
        setPairs((Node) world.slots[7], 7, 14,
                      nCode != 0);

        wrapText(world);
    }

    /**
     * Returns 2 when no eligible object is at (x, y). Otherwise it removes the object and returns
     * 1 if its cell value is 4 or more, else 0.
     */
    public static int placeBuilding(int x, int y, Node region) {
        // Is there an obstacle in the new coordinates
        Node obstacle = NodeOps.findAt(x, y,
                                      (getLayerIndex((Node) region.slots[2])));
        if (obstacle == null
            || getKindAt(obstacle) != 1 ||
            isSeparator(obstacle)
            || isTarget(obstacle))

            return 2;

        if (NodeOps.getMode(obstacle) != 1) {
            // Place the item in the objects
            Node object = (Node) region.slots[1];
            NodeOps.placeItem(obstacle,
                               NodeOps.readMax(obstacle), object);
        }

        // Stats are subtracted before removal, while the object is still on the grid.
        for (int i = 0; i < 5; i++) {
            Node layer = NodeOps.getLayer(region);
            adjustStat((byte) i, -computeIndex((byte) i, obstacle), layer);
        }

        int result = NodeOps.getCellValue(obstacle) >= 4 ? 1 : 0;

        // Remove the object from the grid
        NodeOps.removeFrom(obstacle, (getLayerIndex((Node) region.slots[2])));

        Node value = NodeOps.getLayer2(region);
        int count = -getOffsetCode(obstacle);
        NodeOps.setCount(1, countCells(1, value) + count, value);

        return result;
    }

    public static void attachChild(Node itemValue, Node sessionState) {
        // Kind 141 wraps the item in a new Node and attaches it to the parent, but only if it is
        // not already inside. The Node itself is left unchanged.
        if (sessionState.kind == 141) {
            if (!NodeOps.isInside((Node) ((Node) sessionState.slots[2]).slots[4], itemValue)) {
                Node parent = (Node) sessionState.slots[2];
                attachChild(new Node(itemValue, 78),
                                  parent);
                refreshChildrenOf((Node) sessionState.slots[1]);
            }
            return;
        }

        sessionState.slots[4] = itemValue;
        refreshLayout(sessionState);

        if (NodeOps.readField(1, sessionState) == 0) {
            NodeOps.setFlagSet(true, sessionState);
        }

        short selectedAction;
        if (0 >= NodeOps.readField(4, sessionState) && NodeOps.readField(4, sessionState) > 0) {
            selectedAction = (short) (NodeOps.readField(4, sessionState) - 1);
        }
        else {
            selectedAction = 0;
        }

        setShortSlot(3, selectedAction, sessionState);

        requestRepaint(true, currentRoot());
    }

}
