/**
 * Static holder for the shared node state and the flags that gate rewrite; all members are static,
 * so every caller sees the same values.
 */
public final class CityEngine {
    public static Component currentNode;
    /**
     * When set, each of these flags makes rewrite return early for one kind: paused for 40, dirty
     * for 58, halted for 244, loaded for 106, autoSave for 64, animating for 10 and locked2 for
     * 128. The flag locked instead forces the value stored for kind 112 to 0.
     */
    public static boolean paused;
    public static simcitysocieties city;
    public static Renderer context;
    public static boolean dirty;
    public static int[] tileCounts;
    public static Component cursor;
    public static boolean halted;
    public static boolean locked;

    public static boolean loaded;

    public static boolean autoSave;

    public static boolean animating;

    public static boolean locked2;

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
        for (; node != null; node = getOwner(node)) {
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
            case 7 -> {
                Component slot = Ops.allocate(103, (Component) currentRoot().slots[15]);
                node.slots[1] = slot;
            }
            case 10 -> {
                if (animating) return;
                rewrite((Component) node.slots[1]);
            }
            case 209, 24 -> {
                Component newNodeFromTile = Ops.allocate(115, (Component) currentRoot().slots[15]);
                node.slots[2] = newNodeFromTile;
            }
            case 84, 189 -> {
                Component newNodeFromTile = Ops.allocate(21, (Component) currentRoot().slots[15]);
                node.slots[1] = newNodeFromTile;
                // Many cases copy the new child's slots[1] into the next slot. That copy must come
                // after the allocation is stored, or it would read the old child.
                node.slots[2] = ((Component) node.slots[1]).slots[1];
            }
            case 208 -> {
                Component newNodeFromTile = Ops.allocate(114, (Component) currentRoot().slots[15]);
                node.slots[14] = newNodeFromTile;
            }
            case 132 -> {
                Component newNodeFromTile = Ops.allocate(116, (Component) currentRoot().slots[15]);
                node.slots[4] = newNodeFromTile;
                newNodeFromTile = Ops.allocate(140, (Component) currentRoot().slots[15]);
                node.slots[3] = newNodeFromTile;
            }
            case 215 -> {
                rewrite((Component) node.slots[6]);
                rewrite((Component) node.slots[12]);
                rewrite((Component) node.slots[8]);
                rewrite((Component) node.slots[9]);
                Component newNodeFromTile = Ops.allocate(114, (Component) currentRoot().slots[15]);
                node.slots[13] = newNodeFromTile;
                node.slots[14] = ((Component) node.slots[13]).slots[1];
            }
            case 99 -> {
                Component newNodeFromTile = Ops.allocate(104, (Component) currentRoot().slots[15]);
                node.slots[1] = newNodeFromTile;
            }
            case 184 -> {
                Component newNodeFromTile = Ops.allocate(101, (Component) currentRoot().slots[15]);
                node.slots[3] = newNodeFromTile;
                node.slots[4] = ((Component) node.slots[3]).slots[1];
            }
            case 72 -> {
                Ops.prepare(node);
                // Slot 3 is written before the allocation because allocate reads the kind back
                // from slot 3.
                setIntValue(3, getOpcodeBase((Component) node.slots[21]), node);
                Component root = (Component) currentRoot().slots[15];
                Component slot = Ops.allocate(Ops.getIntValue(3, node), root);
                node.slots[15] = slot;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
                setIntValue(2, 1, node);
            }
            case 137 -> {
                Ops.prepare(node);
                setIntValue(3, 126, node);
                Component root = (Component) currentRoot().slots[15];
                Component slot = Ops.allocate(Ops.getIntValue(3, node), root);
                node.slots[15] = slot;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
            }
            case 207 -> {
                Component root = (Component) currentRoot().slots[15];
                // slots[2] and its copy in slots[4] are built only the first time. slots[3] is
                // replaced on every call, and any previous node there goes to recycleNode first.
                if ((Component) node.slots[2] == null) {
                    Component newNodeFromTile = Ops.allocate(10, root);
                    node.slots[2] = newNodeFromTile;
                    node.slots[4] = ((Component) node.slots[2]).slots[1];
                }
                if ((Component) node.slots[3] != null) {
                    recycleNode((Component) node.slots[3], root);
                }
                Component replacement = Ops.allocate(219, root);
                node.slots[3] = replacement;
            }
            case 118, 68, 173 -> {
                // This case does nothing once slots[1] is set, so calling it again keeps the
                // existing child.
                if ((Component) node.slots[1] == null) {
                    Component root = (Component) currentRoot().slots[15];
                    Component newNodeFromTile = Ops.allocate(getCounter(0, node), root);
                    node.slots[1] = newNodeFromTile;
                    node.slots[2] = ((Component) node.slots[1]).slots[1];
                }
            }
            case 34 -> {
                Component root = Ops.allocate(12, (Component) currentRoot().slots[15]);
                node.slots[2] = root;
                root = (Component) node.slots[2];
                node.slots[3] = ((Component) root).slots[1];
            }
            case 36 -> {
                Component newNodeFromTile = Ops.allocate(5, (Component) currentRoot().slots[15]);
                node.slots[2] = newNodeFromTile;
                node.slots[3] = ((Component) node.slots[2]).slots[1];
            }
            case 112 -> {
                Ops.prepare(node);
                Component playingOrPlayingReverseComponent = getChild2Active(getChild3(getChild16(currentRoot())));
                // The value is 1 only when locked is false and the component's phase is 7. The
                // value is stored in short slot 5 and read back to choose the source.
                int isPlayingOrPlayingReverse = (locked) ? 0 : (((byte) playingOrPlayingReverseComponent.phase == 7) ? 1 : 0);
                setShortSlot(5, (short) isPlayingOrPlayingReverse, node);
                if (Ops.getShortValue(5, node) != 0) {
                    Component newNodeFromTile = (Component) getChild3Safe(playingOrPlayingReverseComponent).slots[0];
                    node.slots[22] = newNodeFromTile;
                    setIntValue(3, getOpcodeBase((Component) node.slots[22]), node);
                    // The source is slots[22], taken from the active child, with state 1.
                    // Otherwise the source is slots[20], whose state byte goes into slot 2.
                    setIntValue(2, 1, node);
                } else {
                    setIntValue(3, getOpcodeBase((Component) node.slots[20]), node);
                    setIntValue(2, (byte) ((Component) node.slots[20]).state, node);
                }
                Component root = (Component) currentRoot().slots[15];
                Component slot = Ops.allocate(Ops.getIntValue(3, node), root);
                node.slots[15] = slot;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
            }
            case 190 -> {
                Component uTF16Decoder = (Component) node.slots[22];
                // Phases 0 to 2 take the kind from the selected child. Phases 6 and 7 take it from
                // the active child. Any other phase keeps 130.
                int resolvedIndex = 130;
                if ((byte) uTF16Decoder.phase >= 0 && (byte) uTF16Decoder.phase <= 2) {
                    resolvedIndex = getOpcodeBase(Ops.firstChild(Ops.selectedChild(getChild16(currentRoot()))));
                }
                if ((byte) uTF16Decoder.phase >= 6 && (byte) uTF16Decoder.phase <= 7) {
                    resolvedIndex = getOpcodeBase((Component) getChild3Safe(getChild2Active(getChild3(getChild16(currentRoot())))).slots[0]);
                }
                setIntValue(3, resolvedIndex, node);
                Component root = (Component) currentRoot().slots[15];
                Component slot = Ops.allocate(Ops.getIntValue(3, node), root);
                node.slots[15] = slot;
                node.slots[16] = ((Component) node.slots[15]).slots[1];
                // Unlike cases 72, 112 and 137, prepare runs here after the allocation.
                Ops.prepare(node);
            }
            case 62 -> {
                Component root = Ops.allocate(102, (Component) currentRoot().slots[15]);
                node.slots[0] = root;
            }
            case 85 -> {
                Component newNodeFromTile = Ops.allocate(117, (Component) currentRoot().slots[15]);
                node.slots[2] = newNodeFromTile;
            }
            case 180 -> {
                Component root = Ops.allocate(6, (Component) currentRoot().slots[15]);
                node.slots[7] = root;
                node.slots[8] = ((Component) node.slots[7]).slots[1];
            }
            case 87 -> {
                Ops.initDefault(node);
                Component root = getChild16(currentRoot());
                Component newNodeFromTile = (Component) root.slots[5];
                int hasChild = (newNodeFromTile != null) ? 1 : 0;
                // The shared root is reset only when its slots[5] is empty.
                if (hasChild == 0) {
                    Ops.resetNode(root);
                }
            }
            case 40 -> {
                if (paused) return;
                rewrite((Component) node.slots[6]);
                Component newNodeFromTile = Ops.allocate(131, (Component) currentRoot().slots[15]);
                node.slots[16] = newNodeFromTile;
                node.slots[19] = ((Component) node.slots[16]).slots[1];
            }
            case 3 -> {
                Component root = Ops.allocate(0, (Component) currentRoot().slots[15]);
                node.slots[0] = root;
            }
            case 131 -> {
                initBuffers(node);
                Component newNodeFromTile = getChild20(currentRoot());
                newNodeFromTile = (Component) newNodeFromTile.slots[1];
                // The kind-2 node is created lazily, so existing content at this slot is never
                // replaced.
                if ((Component) newNodeFromTile.slots[1] == null) {
                    Component root = Ops.allocate(2, (Component) currentRoot().slots[15]);
                    newNodeFromTile.slots[1] = root;
                }
            }
            case 64 -> {
                if (autoSave) return;
                int useUTFDecoder = Ops.hasPending(node) ? 1 : 0;
                if (useUTFDecoder != 0) {
                    rewrite((Component) node.slots[1]);
                }
            }
            case 129, 130 -> {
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
            }
            case 116 -> initBuffers(node);
            case 174 -> {
                initBuffers(node);
                if (Ops.getMode(node) != 4) {
                    Ops.updateMode(node);
                }
            }
            case 102 -> initBuffers(node);
            case 128 -> {
                if (locked2) return;
                Ops.prepare(node);
                Component root = Ops.allocate(11, (Component) currentRoot().slots[15]);
                node.slots[18] = root;
                node.slots[19] = ((Component) node.slots[18]).slots[1];
            }
            case 58 -> {
                int notDisplayable;
                if (dirty) return;
                // Slots 1, 2 and 3 may be null and are skipped when they are, but slots[5] is used
                // without a null check. A child is rewritten only when it is not hidden and not
                // yet ready.
                if ((Component) node.slots[1] != null && !Ops.isHidden((Component) node.slots[1]) && !isReady((Component) node.slots[1])) {
                    rewrite((Component) node.slots[1]);
                }
                if ((Component) node.slots[2] != null && !Ops.isHidden((Component) node.slots[2]) && !isReady((Component) node.slots[2])) {
                    rewrite((Component) node.slots[2]);
                }
                notDisplayable = Ops.isHidden((Component) node.slots[5]) ? 1 : 0;
                if (notDisplayable == 0 &&
                        !isReady((Component) node.slots[5])) {
                    rewrite((Component) node.slots[5]);
                }

                if ((Component) node.slots[3] != null) {
                    notDisplayable = Ops.isHidden((Component) node.slots[3]) ? 1 : 0;
                    if (notDisplayable == 0 &&
                            !isReady((Component) node.slots[3])) {
                        rewrite((Component) node.slots[3]);
                    }
                }

                refreshTop((Component) node.slots[4]);
            }
            case 106 -> {
                if (loaded) return;
                Component root = (Component) currentRoot().slots[15];
                // The allocated kind is this node's counter 0, so getCounter must give a valid
                // kind.
                Component newNodeFromTile = Ops.allocate(getCounter(0, node), root);
                node.slots[8] = newNodeFromTile;
                node.slots[9] = ((Component) node.slots[8]).slots[1];
            }
            case 146 -> Ops.initBase(node);
            case 98 -> {
            }
            case 183 -> {
                Ops.prepare(node);
                rewrite((Component) node.slots[20]);
                setIntValue(2, getOpcodeBase((Component) node.slots[20]), node);
                Component root = (Component) currentRoot().slots[15];
                Component slot = Ops.allocate(Ops.getIntValue(2, node), root);
                node.slots[16] = slot;
                node.slots[17] = ((Component) node.slots[16]).slots[1];
            }
            case 200 -> Ops.prepare(node);
            case 186 -> {
                Component uTFDecoder = Ops.allocate(140, (Component) currentRoot().slots[15]);
                node.slots[5] = uTFDecoder;
                uTFDecoder = Ops.allocate(127, (Component) currentRoot().slots[15]);
                node.slots[4] = uTFDecoder;
            }
            case 140 -> {
            }
            case 51 -> Ops.prepare(node);
            case 39 -> {
                Component root = Ops.allocate(121, (Component) currentRoot().slots[15]);
                node.slots[8] = root;
                node.slots[9] = ((Component) node.slots[8]).slots[1];
            }
            case 239 -> Ops.prepare(node);
            case 20 -> {
                Component backingComponent = (Component) currentRoot().slots[15];
                // The kind is offset by counter 0; for example, a counter of 2 allocates kind 95.
                Component utf16BackingComponent = Ops.allocate(93 + getCounter(0, node), backingComponent);
                node.slots[3] = utf16BackingComponent;
                node.slots[4] = ((Component) node.slots[3]).slots[1];
                Component newTileFromTile = Ops.allocate(124, (Component) currentRoot().slots[15]);
                node.slots[2] = newTileFromTile;
            }
            case 241 -> {
            }
            case 82 -> Ops.prepare(node);
            case 48 -> Ops.prepare(node);
            case 124, 159 -> Ops.prepare(node);
            case 155 -> initBuffers(node);
            case 228 -> {
                Component newDecoderFromComponent = (Component) currentRoot().slots[15];
                Component utf16DecoderFromDecoder = Ops.allocate(getCounter(6, node), newDecoderFromComponent);
                node.slots[10] = utf16DecoderFromDecoder;
                Ops.initDefault(node);
            }
            case 211 -> Ops.prepare(node);
            case 217 -> rewrite((Component) node.slots[6]);
            case 176 -> {
                Ops.initBase(node);
                Component newNodeFromTile = Ops.allocate(12, (Component) currentRoot().slots[15]);
                node.slots[10] = newNodeFromTile;
                node.slots[11] = ((Component) node.slots[10]).slots[1];
            }
            case 177 -> {
                // The new kind-40 node is rewritten before its back-link is set. If paused is
                // true, that rewrite returns at once, but slots[5] still points back to this node.
                Component decoder = new Component(((Component) node.slots[9]), 40);
                node.slots[10] = decoder;
                rewrite((Component) node.slots[10]);
                ((Component) node.slots[10]).slots[5] = node;
                Ops.finish(node);
            }
            case 235 -> Ops.prepare(node);
            case 117 -> Ops.finish(node);
            case 244 -> {
                if (halted) return;
                Component backingComponent = currentRoot();
                Component focusNode = Ops.getFocusNode(backingComponent);
                // A kind-58 focus node is released. Any other focus node only has its buffers
                // cleared.
                if (focusNode.kind != 58) {
                    clearBuffers(focusNode);
                } else {
                    releasePrimary(focusNode);
                }

                Component rootAtIndex16Component = getChild16(backingComponent);
                // The shared child is rewritten only if it is not yet initialized, so repeated
                // calls do not rebuild it.
                if (!Ops.isInitialized(rootAtIndex16Component)) {
                    rewrite(rootAtIndex16Component);
                }
                Component newNodeFromTile = (Component) getChild20(backingComponent).slots[1];
                // Kind 4 is allocated only into an empty slot.
                if ((Component) newNodeFromTile.slots[0] == null) {
                    Component uTFTileFromDecoder = Ops.allocate(4, (Component) currentRoot().slots[15]);
                    newNodeFromTile.slots[0] = uTFTileFromDecoder;
                }
                // slots[14] must be rewritten before the bounds are copied into it and before its
                // back-link to this node is set.
                rewrite((Component) node.slots[14]);
                Component target = (Component) node.slots[14];
                Ops.setShorts(getBounds(backingComponent), target);
                ((Component) node.slots[14]).slots[5] = node;
                // Marking slots[12] dirty and calling finish come last, after the children are in
                // place.
                Ops.markDirty((Component) node.slots[12]);
                Ops.finish(node);
            }
            default -> Ops.initDefault(node);
        }
    }

}
