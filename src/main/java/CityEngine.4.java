public final class CityEngine {

    public static Component root;
    /**
     * rewriteNode skips kind 40 while this is set.
     */
    public static boolean paused;
    public static simcitysocieties midlet;
    public static GameScreen screen;
    /**
     * rewriteNode skips kind 58 while this is set.
     */
    public static boolean drawnTime;
    public static int[] intTable;
    public static boolean active;
    public static Component current;
    public static boolean visible;
    public static Component pending;
    /**
     * rewriteNode skips kind 244 while this is set.
     */
    public static boolean locked;
    public static Object syncLock;
    public static boolean loaded;
    /**
     * rewriteNode skips kind 106 while this is set, leaving its data slots in place.
     */
    public static boolean skipLoad;
    /**
     * rewriteNode skips kind 64 while this is set.
     */
    public static boolean hidden;
    public static short[] shortTable;
    /**
     * rewriteNode skips kind 10 while this is set.
     */
    public static boolean blocked;
    /**
     * rewriteNode skips kind 128 while this is set.
     */
    public static boolean lockedAir;

    // Binds a node's child resources into its slots, depending on the node kind.
    public static void rewriteNode(Component node) {
        // Kinds 10, 58, 64, 129, 130, 177, 215, 217 and 244 recurse into child nodes held in their
        // slots. Nothing here tracks visited nodes, so those children must not lead back to the
        // node being rewritten.
        switch (node.kind) {
            case 1:
                Ops.initCommon(node);
                setNextLink((Component) getItem(2, (Component) node.slots[4]), (Component) node.slots[13]);
                Component child1_3 = (Component) getItem(3, (Component) node.slots[4]);
                ((Component) node.slots[11]).slots[3] = child1_3;
                Component child4_1 = (Component) getItem(4, (Component) node.slots[4]);
                Component target_1 = (Component) ((Component) node.slots[10]).slots[2];
                // The tree is walked before slot 12's component receives the item.
                walkTree(child4_1, target_1);
                ((Component) node.slots[12]).slots[2] = child4_1;
                return;

            case 7:
                ((Component[]) node.slots[0])[0] = (Component) getItem(0, (Component) ((Component) node.slots[1]).slots[1]);
                ((Component[]) node.slots[0])[1] = (Component) getItem(1, (Component) ((Component) node.slots[1]).slots[1]);
                return;

            case 10:
                if (blocked) return;
                rewriteNode((Component) node.slots[1]);
                return;

            case 20:
                Component child20 = (Component) getItem(5, (Component) ((Component) node.slots[2]).slots[1]);
                node.slots[1] = child20;
                return;

            case 24:
                Ops.initScreen(node);
                // Any component left in slot 8 by an earlier pass is disposed before the new one
                // is stored, so a repeated pass releases the old one instead of dropping it.
                if (node.slots[8] != null) {
                    Ops.dispose((Component) node.slots[8]);
                    node.slots[8] = null;
                }
                Component child24 = new Component((Component) node.slots[7], 69);
                node.slots[8] = child24;
                return;

            case 34:
                Slot slot34 = (Slot) getItem(3, (Component) node.slots[3]);
                node.slots[1] = slot34;
                return;

            case 36:
                // Items 0 to 6 fill the array in slot 1, which needs at least 7 entries; item 7
                // goes to slot 0.
                for (int i = 0; i < 7; i++) {
                    Component child36 = (Component) getItem( 0 + i, (Component) node.slots[3]);
                    ((Component[]) node.slots[1])[i] = child36;
                }
                Component child36 = (Component) getItem(7, (Component) node.slots[3]);
                node.slots[0] = child36;
                return;

            case 39:
                Component child39_0 = (Component) getItem(2, (Component) node.slots[9]);
                node.slots[12] = child39_0;
                Component child39_1 = (Component) getItem(3, (Component) node.slots[9]);
                node.slots[7] = child39_1;
                Component child39_2 = (Component) getItem(5, (Component) node.slots[9]);
                node.slots[6] = child39_2;
                // Items 6 to 17 fill the 12 entries of the slot 10 array; item 18 is read last,
                // into slot 13's component.
                for (int i = 0; i < 12; i++) {
                    Component child39_3 = (Component) getItem(6 + i, (Component) node.slots[9]);
                    ((Component[]) node.slots[10])[i] = child39_3;
                }
                Component child39_4 = (Component) getItem(1, (Component) node.slots[9]);
                node.slots[11] = child39_4;
                Component child39_5 = (Component) getItem(0, (Component) node.slots[9]);
                node.slots[15] = child39_5;
                // Slot 15 must be stored first, because walkTree is given the value read back from
                // slot 15.
                walkTree(node, (Component) node.slots[15]);
                Component child39_6 = (Component) getItem(4, (Component) node.slots[9]);
                node.slots[14] = child39_6;
                Component child39_7 = (Component) getItem(18, (Component) node.slots[9]);
                ((Component) node.slots[13]).slots[3] = child39_7;
                return;

            case 40:
                // While paused, nothing is bound, and the child in slot 6 is not rewritten either.
                if (paused) return;
                rewriteNode((Component) node.slots[6]);
                // Items 1 to 8 fill the Drawable array in slot 10, which needs at least 8 entries.
                // Item 21 below is a Slot, not a component.
                for (int i = 0; i < 8; i++) {
                    Drawable child40_1 = (Drawable) getItem( 1 + i, (Component) node.slots[19]);
                    ((Drawable[]) node.slots[10])[i] = child40_1;
                }
                Component child40_2 = (Component) getItem(18, (Component) node.slots[19]);
                node.slots[22] = child40_2;
                Component child40_3 = (Component) getItem(10, (Component) node.slots[19]);
                node.slots[14] = child40_3;
                Component child40_4 = (Component) getItem(11, (Component) node.slots[19]);
                node.slots[15] = child40_4;
                Slot slot40 = (Slot) getItem(21, (Component) node.slots[19]);
                node.slots[11] = slot40;
                Component child40_5 = (Component) getItem(12, (Component) node.slots[19]);
                node.slots[23] = child40_5;
                Component child40_6 = (Component) getItem(13, (Component) node.slots[19]);
                node.slots[21] = child40_6;
                Component child40_7 = (Component) getItem(14, (Component) node.slots[19]);
                node.slots[20] = child40_7;
                return;

            case 46:
                initNode(node);
                return;

            case 48:
                Ops.initPanel(node);
                Component child48_0 = (Component) node.slots[10];
                // The item index comes from int 2 of the node rather than being fixed.
                Component child48_1 = (Component) getItem(Ops.getInt(2, node), child48_0);
                node.slots[13] = child48_1;
                Component child48_2 = (Component) getItem(1, child48_0);
                node.slots[14] = child48_2;
                Component child48_3 = (Component) getItem(0, child48_0);
                node.slots[11] = child48_3;
                setNextLink((Component) node.slots[11], (Component) node.slots[12]);
                return;

            case 50:
            case 74:
                Ops.initList(node);
                return;

            case 51:
            case 72:
                cacheChildNodes(node);
                return;

            case 54:
                linkToParent(node);
                Component child54_0 = (Component) node.slots[4];
                Component child54_1 = (Component) getItem(1, child54_0);
                node.slots[11] = child54_1;
                Component child54_2 = (Component) getItem(2, child54_0);
                setNextLink(child54_2, (Component) node.slots[12]);
                ((Component) node.slots[10]).slots[3] = child54_2;
                return;

            case 58:
                if (drawnTime) {
                    return;
                }
                // The child in slot 5 is rewritten before the one in slot 3; kinds 129 and 130 use
                // the reverse order.
                rewriteNode((Component) node.slots[5]);
                rewriteNode((Component) node.slots[3]);
                return;

            case 62:
                Component child62_0 = (Component) ((Component) node.slots[0]).slots[1];
                Component child62_1 = new Component((Component) getItem(1, child62_0), 188);
                node.slots[1] = child62_1;
                Component child62_2 = (Component) getItem(0, child62_0);
                node.slots[2] = child62_2;
                // The flag is true only when the state of slot 19 of currentNode() is 5.
                boolean flag = Ops.getState((Component) currentNode().slots[19]) == 5;
                updatePanel(flag, node);
                return;

            case 64:
                if (hidden) {
                    return;
                }
                // The child in slot 1 is rewritten only when Ops.isReady reports the node ready;
                // hidden skips even that check.
                if (Ops.isReady(node)) {
                    rewriteNode((Component) node.slots[1]);
                }
                return;

            case 76:
                Ops.initList(node);
                Component child76_0 = (Component) getItem(48, (Component) node.slots[4]);
                node.slots[14] = child76_0;
                return;

            case 77:
                linkToParent(node);
                return;

            case 80:
            case 174:
                Ops.initView(node);
                return;

            case 82:
                Ops.initPanel(node);
                Component child82_0 = (Component) getItem(0, (Component) node.slots[10]);
                node.slots[11] = child82_0;
                Component child82_1 = (Component) getItem(2, (Component) node.slots[10]);
                node.slots[13] = child82_1;
                Component child82_2 = (Component) getItem(5, (Component) node.slots[10]);
                node.slots[15] = child82_2;
                Component child82_3 = (Component) node.slots[10];
                // The byte cast keeps only the low eight bits as a signed value, so the item index
                // is 7 plus a number from -128 to 127. A value of 2 selects item 9, and values
                // above 127 wrap round to negative offsets.
                Component child82_4 = (Component) getItem(7 + (byte) Ops.getValue(6, node), child82_3);
                Component child82_5 = (Component) node.slots[15];
                addChild(new Component(child82_4, 78), child82_5);
                Ops.link((Component) getItem(6, (Component) node.slots[10]), (Component) node.slots[14]);
                Component child82_6 = (Component) getItem(1, (Component) node.slots[10]);
                setNextLink(child82_6, (Component) node.slots[14]);
                node.slots[16] = child82_6;
                return;

            case 84:
            case 189:
                Drawable child84 = (Drawable) getItem(0, (Component) node.slots[2]);
                node.slots[0] = child84;
                return;

            case 85:
                Slot slot85 = (Slot) getItem(0, (Component) ((Component) node.slots[2]).slots[1]);
                node.slots[0] = slot85;
                return;

            case 87:
                Ops.initCommon(node);
                Component child87_0 = (Component) node.slots[4];
                Component child87_1 = (Component) getItem(1, child87_0);
                node.slots[16] = child87_1;
                Component child87_2 = (Component) getItem(2, child87_0);
                node.slots[14] = child87_2;
                Component child87_3 = (Component) getItem(11, child87_0);
                node.slots[12] = child87_3;
                Component child87_4 = (Component) getItem(12, child87_0);
                node.slots[13] = child87_4;
                Component child87_5 = (Component) getItem(13, child87_0);
                node.slots[19] = child87_5;
                Component child87_6 = (Component) getItem(14, child87_0);
                node.slots[15] = child87_6;
                Component child87_7 = (Component) getItem(16, child87_0);
                node.slots[23] = child87_7;
                Component child87_8 = (Component) getItem(15, child87_0);
                node.slots[24] = child87_8;
                // Each round reads one slot item from 3 to 10 and three consecutive items from 17
                // plus 3i; for i equal to 7 those are items 38, 39 and 40. The arrays in slots 11,
                // 20, 21 and 22 need at least 9 entries, because entry 8 is filled after the loop.
                for (int i = 0; i < 8; i++) {
                    Slot child87_9 = (Slot) getItem( 3 + i, child87_0);
                    ((Slot[]) node.slots[11])[i] = child87_9;
                    Component child87_10 = (Component) getItem( 17 + 3 * i, child87_0);
                    ((Component[]) node.slots[22])[i] = child87_10;
                    Component child87_11 = (Component) getItem( 17 + 3 * i + 1, child87_0);
                    ((Component[]) node.slots[21])[i] = child87_11;
                    Component child87_12 = (Component) getItem( 17 + 3 * i + 2, child87_0);
                    ((Component[]) node.slots[20])[i] = child87_12;
                }
                // Entry 8 of each of the four arrays comes from items 41 to 44, which follow the
                // 24 items from 17 to 40 read by the loop.
                Slot child87_13 = (Slot) getItem(41, child87_0);
                ((Slot[]) node.slots[11])[8] = child87_13;
                Component child87_14 = (Component) getItem(42, child87_0);
                ((Component[]) node.slots[22])[8] = child87_14;
                Component child87_15 = (Component) getItem(43, child87_0);
                ((Component[]) node.slots[21])[8] = child87_15;
                Component child87_16 = (Component) getItem(44, child87_0);
                ((Component[]) node.slots[20])[8] = child87_16;
                Component child87_17 = (Component) getItem(45, child87_0);
                setNextLink(child87_17, (Component) node.slots[17]);
                // This runs only after entry 8 is stored, so all 9 entries of the slot 22 array
                // are set when it is passed with a count of 9.
                setArrayAndTarget((Component[]) node.slots[22], 9, (Component) node.slots[16], 7, (Component) node.slots[17]);
                Component child87_18 = (Component) getItem(46, child87_0);
                ((Component) node.slots[9]).slots[3] = child87_18;
                Component child87_19 = (Component) getItem(47, child87_0);
                Component child87_20 = new Component(child87_19, 1680, 188);
                node.slots[25] = child87_20;
                return;

            case 88:
                Ops.initCommon(node);
                Component child88_0 = (Component) getItem(1, (Component) node.slots[4]);
                node.slots[13] = child88_0;
                Component child88_1 = (Component) getItem(2, (Component) node.slots[4]);
                node.slots[12] = child88_1;
                Component child88_2 = (Component) getItem(4, (Component) node.slots[4]);
                // For i from 0 to 5, item 5 plus 2i becomes the value shown in a new instance, and
                // item 6 plus 2i goes into the slot 15 array. At i equal to 5 these are items 15
                // and 16, so items 17 and 18 below continue straight on.
                for (int i = 0; i < 6; i++) {
                    Component instance = new Component(child88_2, 78);
                    // The " - " text is added to the instance before the value item, so it comes
                    // first among the instance's children.
                    Component sub = Ops.createText(" - ");
                    findChild(sub, instance);
                    Component value = (Component) getItem( 5 + i * 2, (Component) node.slots[4]);
                    findChild(value, instance);
                    Component target88 = ((Component[]) node.slots[16])[i];
                    copyInto(instance, target88);
                    Component child88_4 = (Component) getItem( 5 + i * 2 + 1, (Component) node.slots[4]);
                    ((Component[]) node.slots[15])[i] = child88_4;
                }
                Component child88_5 = (Component) getItem(3, (Component) node.slots[4]);
                setNextLink(child88_5, (Component) node.slots[14]);
                Component child88_6 = (Component) getItem(17, (Component) node.slots[4]);
                ((Component) node.slots[10]).slots[3] = child88_6;
                Component child88_7 = (Component) getItem(18, (Component) node.slots[4]);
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
                // The flag is true only when the state of slot 19 of currentNode() is 5.
                boolean flag99 = Ops.getState((Component) currentNode().slots[19]) == 5;
                applyMode(flag99, node);
                return;

            case 102:
            case 116:
            case 117:
            case 155:
                Ops.initView(node);
                return;

            case 104:
                Ops.initCommon(node);
                Component child104_0 = (Component) getItem(2, (Component) node.slots[4]);
                setNextLink(child104_0, (Component) node.slots[11]);
                Component child104_1 = (Component) getItem(3, (Component) node.slots[4]);
                Component child104_2 = (Component) node.slots[11];
                Ops.link(child104_1, child104_2);
                ((Component) node.slots[10]).slots[3] = child104_0;
                return;

            case 106:
                // With skipLoad set, slots 8 and 9 are left in place for a later pass.
                if (skipLoad) {
                    return;
                }
                loadData((byte[]) getItem(0, (Component) node.slots[9]), node);
                Component child106_3 = (Component) currentNode().slots[15];
                assign((Component) node.slots[8], child106_3);
                // Slots 9 and 8 are cleared only after loadData and assign have both used them.
                node.slots[9] = null;
                node.slots[8] = null;
                return;

            case 108:
                linkToParent(node);
                Component child108_0 = (Component) getItem(2, (Component) node.slots[4]);
                setNextLink(child108_0, (Component) node.slots[12]);
                Component child108_1 = (Component) getItem(3, (Component) node.slots[4]);
                Component child108_2 = (Component) node.slots[12];
                Ops.link(child108_1, child108_2);
                Component child108_3 = (Component) getItem(8, (Component) node.slots[4]);
                ((Component) node.slots[10]).slots[3] = child108_3;
                Component child108_4 = (Component) getItem(9, (Component) node.slots[4]);
                Component child108_5 = (Component) ((Component) node.slots[9]).slots[2];
                walkTree(child108_4, child108_5);
                ((Component) node.slots[11]).slots[2] = child108_4;
                return;

            case 112:
                Ops.initMenu(node);
                Component child112_0 = (Component) getItem(15, (Component) node.slots[10]);
                node.slots[19] = child112_0;
                Component child112_1 = (Component) getItem(20, (Component) node.slots[10]);
                node.slots[23] = child112_1;
                Component child112_2 = (Component) getItem(21, (Component) node.slots[10]);
                node.slots[21] = child112_2;
                return;

            case 124:
                Ops.initPanel(node);
                Component child124_0 = (Component) node.slots[10];
                Component child124_1 = (Component) getItem(3, child124_0);
                node.slots[11] = child124_1;
                // Items 4 to 11 fill the slot 13 array; item 12 is the source of the new component
                // in slot 14.
                for (int i = 0; i < 8; i++) {
                    Component child124_2 = (Component) getItem( 4 + i, child124_0);
                    ((Component[]) node.slots[13])[i] = child124_2;
                }
                Component child124_3 = (Component) getItem(12, child124_0);
                Component child124_4 = (Component) getItem(13, (Component) node.slots[10]);
                node.slots[12] = child124_4;
                Component child124_5 = new Component(child124_3, 300, 188);
                node.slots[14] = child124_5;
                return;

            case 128:
                // With lockedAir set, the node gets neither initPanel nor any binding.
                if (lockedAir) {
                    return;
                }
                Ops.initPanel(node);
                Component child128_0 = (Component) node.slots[10];
                Component child128_1 = (Component) getItem(0, child128_0);
                node.slots[32] = child128_1;
                Component child128_2 = (Component) getItem(2, child128_0);
                node.slots[20] = child128_2;
                Component child128_3 = (Component) getItem(1, child128_0);
                node.slots[34] = child128_3;
                Component child128_4 = (Component) getItem(4, child128_0);
                node.slots[23] = child128_4;
                Component child128_5 = (Component) getItem(6, child128_0);
                node.slots[12] = child128_5;
                Component child128_6 = (Component) getItem(7, child128_0);
                node.slots[33] = child128_6;
                Component child128_7 = (Component) getItem(13, child128_0);
                node.slots[22] = child128_7;
                Component child128_8 = (Component) getItem(24, child128_0);
                node.slots[14] = child128_8;
                // Items 8 to 12 fill the 5 entries of the slot 29 array.
                for (int i = 0; i < 5; i++) {
                    Component child128_9 = (Component) getItem( 8 + i, child128_0);
                    ((Component[]) node.slots[29])[i] = child128_9;
                }
                // Item 25 plus 5i plus j fills a 4 by 5 grid covering items 25 to 44; for example,
                // row 2, column 3 is item 38.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 5; j++) {
                        Component child128_10 = (Component) getItem( 25 + i * 5 + j, child128_0);
                        ((Component[][]) node.slots[17])[i][j] = child128_10;
                    }
                }
                Component child128_11 = (Component) getItem(14, child128_0);
                node.slots[13] = child128_11;
                // Each round takes one item from each of three runs: 15 to 17, 18 to 20 and 21 to
                // 23.
                for (int i = 0; i < 3; i++) {
                    Component child128_12 = (Component) getItem( 15 + i, child128_0);
                    ((Component[]) node.slots[35])[i] = child128_12;
                    Component child128_13 = (Component) getItem( 18 + i, child128_0);
                    ((Component[]) node.slots[16])[i] = child128_13;
                    Component child128_14 = (Component) getItem( 21 + i, child128_0);
                    ((Component[]) node.slots[15])[i] = child128_14;
                }
                Component child128_15 = (Component) getItem(45, child128_0);
                node.slots[11] = child128_15;
                Component child128_16 = (Component) getItem(5, child128_0);
                node.slots[31] = child128_16;
                // Item 47 holds a short array rather than a component; the cast throws
                // ClassCastException if the item is anything else.
                short[] child128_shorts_17 = (short[]) getItem(47, child128_0);
                node.slots[36] = child128_shorts_17;
                Component child128_18 = (Component) getItem(50, child128_0);
                node.slots[24] = child128_18;
                Component child128_19 = (Component) getItem(49, child128_0);
                node.slots[25] = child128_19;
                Component child128_20 = (Component) getItem(48, child128_0);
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
                Ops.initView(node);
                Component child131_0 = (Component) getItem(1, (Component) node.slots[4]);
                boolean flag131 = Ops.getState((Component) currentNode().slots[19]) == 5;
                // Item 3 is used when that state is 5, otherwise item 2.
                Drawable child131_1 = flag131 ? (Drawable) getItem(3, (Component) node.slots[4]) : (Drawable) getItem(2, (Component) node.slots[4]);
                attachView(child131_1, child131_0);
                return;

            case 132:
                Component child132_0 = (Component) getItem(0, (Component) ((Component) node.slots[4]).slots[1]);
                node.slots[6] = child132_0;
                Component child132_1 = (Component) ((Component) node.slots[3]).slots[1];
                BitStream child132_2 = (BitStream) getItem(6, child132_1);
                node.slots[1] = child132_2;
                BitStream child132_3 = (BitStream) getItem(9, child132_1);
                node.slots[2] = child132_3;
                return;

            case 137:
                cacheChildNodes(node);
                Component child137_0 = Ops.getData(currentNode());
                // Int 2 first takes entry 5 from the current node's data. A value of -1 there
                // means unset. In that case int 2 becomes 20 and is written back to entry 5, so
                // later passes find 20 already stored.
                setIntValue(2, Ops.getEntry(5, child137_0), node);
                boolean flag137 = Ops.getEntry(5, child137_0) != -1;
                if (!flag137) {
                    setIntValue(2, 20, node);
                    Ops.setEntry(5, Ops.getInt(2, node), child137_0);
                }
                return;

            case 138:
                linkToParent(node);
                return;

            case 146:
                initDetails(node);
                return;

            case 157:
                Ops.initCommon(node);
                Component child157_0 = (Component) getItem(3, (Component) node.slots[4]);
                setNextLink(child157_0, (Component) node.slots[13]);
                Component child157_1 = (Component) getItem(4, (Component) node.slots[4]);
                Component child157_2 = (Component) node.slots[13];
                Ops.link(child157_1, child157_2);
                Component child157_3 = (Component) getItem(6, (Component) node.slots[4]);
                ((Component) node.slots[11]).slots[3] = child157_3;
                Component child157_4 = (Component) getItem(8, (Component) node.slots[4]);
                Component child157_5 = (Component) ((Component) node.slots[10]).slots[2];
                walkTree(child157_4, child157_5);
                ((Component) node.slots[12]).slots[2] = child157_4;
                return;

            case 159:
                Ops.initMenu(node);
                return;

            case 162:
                linkToParent(node);
                return;

            case 176:
                initDetails(node);
                return;

            case 177:
                Ops.initView(node);
                Component child177_1 = (Component) node.slots[10];
                // The child in slot 10 is rewritten after initView and before items 15 to 17 are
                // bound.
                rewriteNode(child177_1);
                // Items 15 to 17 fill the 3 entries of the slot 13 array.
                for (int i = 0; i < 3; i++) {
                    Component child177_2 = (Component) getItem( 15 + i, (Component) node.slots[4]);
                    ((Component[]) node.slots[13])[i] = child177_2;
                }
                return;

            case 180:
                // Items 0 to 4 fill the 5 entries of the Drawable array in slot 4.
                for (int i = 0; i < 5; i++) {
                    Drawable child180_1 = (Drawable) getItem( 0 + i, (Component) node.slots[8]);
                    ((Drawable[]) node.slots[4])[i] = child180_1;
                }
                return;

            case 183:
                // Slot 10 is read before initFrame runs, so every item below comes from the
                // component that slot 10 held on entry.
                Component child183_0 = (Component) node.slots[10];
                initFrame(node);
                Component child183_1 = (Component) getItem(2, child183_0);
                node.slots[19] = child183_1;
                Component child183_2 = (Component) getItem(4, child183_0);
                node.slots[23] = child183_2;
                Component child183_3 = (Component) getItem(3, child183_0);
                node.slots[25] = child183_3;
                Component child183_4 = (Component) getItem(5, child183_0);
                node.slots[18] = child183_4;
                Component child183_5 = (Component) getItem(6, child183_0);
                node.slots[24] = child183_5;
                Component child183_6 = (Component) getItem(7, child183_0);
                node.slots[27] = child183_6;
                Component child183_7 = (Component) getItem(8, child183_0);
                node.slots[21] = child183_7;
                Component child183_8 = (Component) getItem(0, (Component) node.slots[17]);
                Component child183_9 = (Component) node.slots[25];
                Component temp_instance = new Component(child183_8, 78);
                addChild(temp_instance, child183_9);
                return;

            case 186:
                Slot slot186 = (Slot) getItem(0, (Component) ((Component) node.slots[4]).slots[1]);
                node.slots[1] = slot186;
                BitStream child186 = (BitStream) getItem(12, (Component) ((Component) node.slots[5]).slots[1]);
                node.slots[3] = child186;
                return;

            case 190:
                Ops.initMenu(node);
                Component child190_0 = (Component) getItem(17, (Component) node.slots[10]);
                node.slots[19] = child190_0;
                Component child190_1 = (Component) getItem(19, (Component) node.slots[10]);
                node.slots[23] = child190_1;
                // Items 4 to 11 fill the 8 entries of the slot 21 array.
                for (int i = 0; i < 8; i++) {
                    ((Slot[]) node.slots[21])[i] = (Slot) getItem(4 + i, (Component) node.slots[10]);
                }
                // This loop runs once, storing item 14 in entry 0 of the slot 20 array.
                for (int i = 0; i < 1; i++) {
                    ((Slot[]) node.slots[20])[i] = (Slot) getItem(14 + i, (Component) node.slots[10]);
                }
                return;

            case 200:
                Ops.initPanel(node);
                Component child200_0 = (Component) getItem(51, (Component) node.slots[10]);
                node.slots[11] = child200_0;
                Component child200_1 = (Component) getItem(52, (Component) node.slots[10]);
                node.slots[12] = child200_1;
                Component child200_2 = (Component) getItem(54, (Component) node.slots[10]);
                node.slots[15] = child200_2;
                Component child200_3 = (Component) getItem(53, (Component) node.slots[10]);
                node.slots[13] = child200_3;
                setNextLink((Component) node.slots[12], (Component) node.slots[14]);
                return;

            case 207:
                // Items 0 to 49 fill the array in slot 1, which needs at least 50 entries; item 50
                // goes to slot 0.
                for (int i = 0; i < 50; i++) {
                    ((Component[]) node.slots[1])[i] = (Component) getItem(i, (Component) node.slots[4]);
                }
                Component child207 = (Component) getItem(50, (Component) node.slots[4]);
                node.slots[0] = child207;
                return;

            case 208:
                // The array length comes from int 1 of the node and is filled from item 15 onward;
                // a count of 0 leaves an empty array. The arrays in slots 10 and 16 are not
                // resized here, so they must already hold at least int 2 and int 4 entries.
                Component[] children208 = new Component[Ops.getInt(1, node)];
                node.slots[7] = children208;
                Component child208_0 = (Component) ((Component) node.slots[14]).slots[1];
                // The three counted runs start at items 15, 18 and 24. Counts of 3, 6 and 4 fill
                // items 15 to 17, 18 to 23 and 24 to 27 exactly, and a larger count reads into the
                // next run.
                for (int i = 0; i < Ops.getInt(1, node); i++) {
                    ((Component[]) node.slots[7])[i] = (Component) getItem(15 + i, child208_0);
                }
                for (int i = 0; i < Ops.getInt(2, node); i++) {
                    ((Component[]) node.slots[10])[i] = (Component) getItem(18 + i, child208_0);
                }
                for (int i = 0; i < Ops.getInt(4, node); i++) {
                    ((Component[]) node.slots[16])[i] = (Component) getItem(24 + i, child208_0);
                }
                Component child208_1 = (Component) getItem(32, child208_0);
                node.slots[15] = child208_1;
                for (int i = 0; i < 3; i++) {
                    ((Component[]) node.slots[9])[i] = (Component) getItem(28 + i, child208_0);
                }
                Component child208_2 = (Component) getItem(33, child208_0);
                node.slots[8] = child208_2;
                Component child208_3 = (Component) getItem(34, child208_0);
                node.slots[17] = child208_3;
                Component child208_4 = new Component((Component) node.slots[17], 188);
                node.slots[18] = child208_4;
                // Property 1 is set on the new component before it is attached at position 0, so
                // the attached component already carries that value.
                Ops.setProperty(1, 3000, (Component) node.slots[18]);
                Ops.attach(node, 0, (Component) node.slots[18]);
                for (int i = 0; i < 5; i++) {
                    ((Component[]) node.slots[11])[i] = (Component) getItem(35 + i, child208_0);
                }
                for (int i = 0; i < 5; i++) {
                    ((Component[]) node.slots[12])[i] = (Component) getItem(40 + i, child208_0);
                }
                for (int i = 0; i < 2; i++) {
                    ((Component[]) node.slots[13])[i] = (Component) getItem(45 + i, child208_0);
                }
                Component child208_5 = (Component) getItem(31, (Component) ((Component) node.slots[14]).slots[1]);
                node.slots[19] = child208_5;
                // Any component left in slot 20 by an earlier pass is disposed before the new one
                // is made. Running this case twice on a node therefore releases the old component
                // instead of dropping it.
                if (node.slots[20] != null) {
                    Ops.dispose((Component) node.slots[20]);
                    node.slots[20] = null;
                }
                Component child208_6 = new Component((Component) node.slots[19], 69);
                node.slots[20] = child208_6;
                return;

            case 209:
                Ops.initScreen(node);
                return;

            case 211:
                initFrame(node);
                return;

            case 215:
                // The three children are rewritten before this node reads from slot 14.
                rewriteNode((Component) node.slots[6]);
                rewriteNode((Component) node.slots[12]);
                rewriteNode((Component) node.slots[8]);
                Component child215_0 = (Component) getItem(1, (Component) node.slots[14]);
                node.slots[19] = child215_0;
                Component child215_1 = (Component) getItem(2, (Component) node.slots[14]);
                node.slots[15] = child215_1;
                Component child215_2 = (Component) getItem(48, (Component) node.slots[14]);
                node.slots[18] = child215_2;
                Component child215_3 = (Component) getItem(49, (Component) node.slots[14]);
                node.slots[17] = child215_3;
                return;

            case 217:
                rewriteNode((Component) node.slots[6]);
                return;

            case 228:
                Ops.initCommon(node);
                Component child228_0 = (Component) getItem(9, (Component) node.slots[4]);
                node.slots[14] = child228_0;
                Component child228_1 = (Component) getItem(3, (Component) node.slots[4]);
                Component child228_2 = (Component) getItem(6, (Component) node.slots[4]);
                node.slots[11] = child228_2;
                setNextLink(child228_1, (Component) node.slots[12]);
                ((Component) node.slots[9]).slots[3] = child228_1;
                return;

            case 235:
                initFrame(node);
                Component child235_0 = (Component) getItem(2, (Component) node.slots[10]);
                node.slots[20] = child235_0;
                Component child235_1 = (Component) getItem(3, (Component) node.slots[10]);
                node.slots[26] = child235_1;
                Component child235_2 = (Component) getItem(4, (Component) node.slots[10]);
                node.slots[25] = child235_2;
                Component child235_3 = (Component) getItem(5, (Component) node.slots[10]);
                node.slots[22] = child235_3;
                for (int i = 0; i < 3; i++) {
                    Component child235_4 = (Component) getItem( 7 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[21])[i] = child235_4;
                }
                // Items 13 to 21 and 22 to 30 are read side by side, one pair per round.
                for (int i = 0; i < 9; i++) {
                    Component child235_5 = (Component) getItem( 13 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[27])[i] = child235_5;
                    Component child235_6 = (Component) getItem( 22 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[19])[i] = child235_6;
                }
                for (int i = 0; i < 6; i++) {
                    Component child235_7 = (Component) getItem( 31 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[18])[i] = child235_7;
                }
                Component child235_8 = (Component) getItem(10, (Component) node.slots[10]);
                node.slots[14] = child235_8;
                Component child235_9 = (Component) getItem(11, (Component) node.slots[10]);
                node.slots[15] = child235_9;
                // Items 37 to 42 and 43 to 48 are read side by side, one pair per round.
                for (int i = 0; i < 6; i++) {
                    Component child235_10 = (Component) getItem( 37 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[24])[i] = child235_10;
                    Component child235_11 = (Component) getItem( 43 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[17])[i] = child235_11;
                }
                // Items 49 to 51 fill the slot 23 array.
                for (int i = 0; i < 3; i++) {
                    Component child235_12 = (Component) getItem( 49 + i, (Component) node.slots[10]);
                    ((Component[]) node.slots[23])[i] = child235_12;
                }
                Component child235_13 = (Component) getItem(6, (Component) node.slots[10]);
                Component child235_14 = (Component) node.slots[13];
                Ops.link(child235_13, child235_14);
                return;

            case 238:
                Ops.initCommon(node);
                Component child238_0 = (Component) getItem(2, (Component) node.slots[4]);
                Component child238_1 = (Component) node.slots[13];
                setNextLink(child238_0, child238_1);
                Component child238_2 = (Component) getItem(14, (Component) node.slots[4]);
                ((Component) node.slots[11]).slots[3] = child238_2;
                Component child238_3 = (Component) getItem(15, (Component) node.slots[4]);
                Component child238_4 = (Component) ((Component) node.slots[10]).slots[2];
                walkTree(child238_3, child238_4);
                ((Component) node.slots[12]).slots[2] = child238_3;
                Component child238_5 = (Component) getItem(3, (Component) node.slots[4]);
                node.slots[14] = child238_5;
                return;

            case 239:
                Ops.initPanel(node);
                return;

            case 244:
                if (locked) {
                    return;
                }
                Ops.initView(node);
                Drawable child244_0 = (Drawable) getItem(14, (Component) node.slots[4]);
                Component child244_1 = (Component) node.slots[14];
                Component child244_2 = getTarget(getOwner(getRoot(currentNode())));
                Component child244_3 = (Component) child244_1.slots[7];
                Component child244_4 = new Component(child244_2, child244_3, child244_0);
                // Slot 10 of the child in slot 14 is set before that child is rewritten on the
                // next line, so the child's own pass sees the new component.
                child244_1.slots[10] = child244_4;
                rewriteNode((Component) node.slots[14]);
                refresh((Component) node.slots[12]);
                Component child244_5 = (Component) getItem(50, (Component) node.slots[4]);
                node.slots[20] = child244_5;
                return;

            default:
                // Any kind not listed here gets only initCommon.
                Ops.initCommon(node);
                return;
        }
    }
}
