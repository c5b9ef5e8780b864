public final class CityEngine {
    public static Node activeNode;
    public static boolean paused;
    public static boolean enabled = true;
    public static simcitysocieties game;
    public static Ticker ticker;
    public static boolean dirty;
    public static int[] values;
    public static boolean showing;
    public static Node focusNode;
    public static boolean halted;
    public static boolean muted;
    public static Object monitor;
    public static boolean pending;
    public static boolean menuDirty;
    public static boolean inputPaused;
    public static boolean animating;
    public static boolean locked;

    /**
     * Returns true only when the event was consumed. Any matching kind-132 panel is refreshed
     * first, whether or not the state is ready.
     */
    public static boolean processEvent(Node event, int type, int subtype, Node state) {
        boolean result = false;

        // These five event types refresh every kind-132 child whose entry list in slots[5]
        // contains this exact event. The action is then forwarded to the root's sink.
        if (type == -127 || type == -126 || type == -128 || type == -125 || type == -123) {
            for (int ci = 0; ci < CityEngine.getCounter(0, state); ci++) {
                Node child = ((Node[]) state.slots[2])[ci];
                if (child.kind != (short) 132) continue;
                if ((Node) child.slots[5] == null) continue;
                // instanceof is false for null, so a null event is skipped here rather than
                // failing later.
                if (!(event instanceof Node)) continue;
                if (!NodeOps.isKind(event.kind, (short) 147)) continue;
                boolean isMatch = false;
                for (int ti = 0; ti < CityEngine.getBucket(1, (Node) child.slots[5]); ti++) {
                    // Membership is by identity, not equality, so an equal but distinct node does
                    // not match.
                    if (NodeOps.childAt(ti, (Node) child.slots[5]) == event) { isMatch = true; break; }
                }
                if (!isMatch) continue;

                Node target = CityEngine.nodeAt(0, event);
                // A kind-38 target is unwrapped one level, so the signals below receive the inner
                // node.
                if (target instanceof Node && NodeOps.isKind(target.kind, (short) 38)) target = CityEngine.nodeAt(0, target);

                // When this entry's stat 5 is zero, the panel in slots[6] is cleared, but only if
                // it is a root and no entry in the list still has a nonzero stat 5.
                if (NodeOps.getStat(5, event) == 0) {
                    if (CityEngine.isRoot((Node) child.slots[6])) {
                        boolean noPending = true;
                        if ((Node) child.slots[5] != null) {
                            for (int ti = 0; ti < CityEngine.getBucket(1, (Node) child.slots[5]); ti++) {
                                if (NodeOps.getStat(5, NodeOps.childAt(ti, (Node) child.slots[5])) != 0) {
                                    noPending = false;
                                    break;
                                }
                            }
                        }
                        if (noPending) CityEngine.setChild(null, (Node) child.slots[6]);
                    }
                } else if (NodeOps.getStat(7, event) == 0) {
                    // A nonzero stat 5 with a zero stat 7 only signals slot 1. The panel is left
                    // as is.
                    NodeOps.writeBits((Signal) child.slots[1], target);
                } else {
                    CityEngine.setChild(null, (Node) child.slots[6]);
                    short[] dims = NodeOps.lookupPair(CityEngine.getShortD(event), NodeOps.getShort(event));
                    short realW = dims[0];
                    // The inner extent is 72 narrower than the full width. For example, a real
                    // width of 200 gives 128.
                    short effectiveW = (short)(realW - 72);

                    short h = NodeOps.getShort(CityEngine.nodeAt(0, (Node) child.slots[6]));
                    CityEngine.setExtent(effectiveW, h, CityEngine.nodeAt(1, (Node) child.slots[6]));

                    Node third = CityEngine.nodeAt(2, (Node) child.slots[6]);
                    Node first = CityEngine.nodeAt(0, (Node) child.slots[6]);
                    short[] firstDims = NodeOps.lookupPair(CityEngine.getShortD(first), NodeOps.getShort(first));
                    // The third child sits just right of the inner area, offset by the first
                    // child's width. With a width of 128 and a first child 20 wide, it lands at x
                    // = 148.
                    NodeOps.setPosition((short)(effectiveW + firstDims[0]), (short)0, third);

                    // The outer panel keeps the full width while its inner child uses the reduced
                    // one.
                    CityEngine.setExtent(realW, h, (Node) child.slots[6]);

                    Node panel = (Node) child.slots[6];
                    Node firstEntry = CityEngine.nodeAt(0, (Node) child.slots[5]);
                    CityEngine.setChild(firstEntry, panel);

                    // The vertical shift is half the distance of the event's short from 17. A
                    // value of 10 gives a distance of 7, and integer division lifts the panel by
                    // 3.
                    int raw = 17 - NodeOps.getShort(event);
                    int gridStep = raw < 0 ? -raw : raw;

                    Node tNode = (Node) child.slots[6];
                    NodeOps.setPosition(NodeOps.getLevel(event), (short)(CityEngine.getShortC(event) - gridStep / 2), tNode);
                    NodeOps.relayout((Node) child.slots[6]);
                    // The signal fires only after the panel is positioned and relaid out, so the
                    // target sees the final layout.
                    NodeOps.writeBits((Signal) child.slots[2], target);
                }
            }
            // This runs for all five types even when no panel matched.
            NodeOps.applyAction(event, type, subtype, (Node) CityEngine.currentRoot().slots[17]);
        }

        // Type-specific handling happens only when the state's ready chain holds.
        if (CityEngine.isReady(state)) {
            switch (type) {

                case -127: {
                    switch (state.kind) {
                        case (short) 88: {
                            if (subtype == 1) { CityEngine.updateSlot(state); result = true; }
                            break;
                        }
                        case (short) 157: {
                            byte code = (byte) NodeOps.getStat(2, event);
                            if (code == -1 && type == -127) {
                                Node view = (Node) ((Node) state.slots[14]).slots[4];
                                CityEngine.attachChild(NodeOps.lookupNode(""), (Node) view.slots[2]);
                                CityEngine.updateChildren((Node) view.slots[1]);
                                Node owner = CityEngine.nodeAt(1, event);
                                CityEngine.setActive(subtype == 1, (Node) owner.slots[7]);
                                CityEngine.setActive(subtype == 1, (Node) owner.slots[8]);
                                Node sink = (Node) CityEngine.currentRoot().slots[17];
                                NodeOps.applyAction(NodeOps.childAt(CityEngine.getBucket(2, owner), owner), -127, subtype, sink);
                                result = true;
                            } else if (code == 0) {
                                Node item = (Node) CityEngine.getItem(5, (Node) state.slots[4]);
                                Node view = (Node) ((Node) state.slots[14]).slots[4];
                                CityEngine.attachChild(item, view);
                            }
                            break;
                        }
                    }
                    break;
                }

                case -125: {
                    if (subtype == 0) result = NodeOps.matchesByte((byte) NodeOps.getStat(8, event), state);
                    break;
                }

                case -121:
                case -120:
                case -122: {
                    // A nonzero counter 4 on the state blocks all key handling, and the event is
                    // reported as not consumed.
                    if (CityEngine.getCounter(4, state) != 0) {
                        result = false;
                    } else {
                        boolean handled = false;
                        // -122 is the multi-select form. -120 skips the digit-sequence logic and
                        // the state's own handler, and goes straight to the children.
                        boolean multiSelect = (type == -122);
                        if (type != -120) {
                            Node keyState = (Node) CityEngine.currentRoot().slots[12];
                            if (!multiSelect) {
                                if (keyState.phase != 0) {
                                    // Each key in an active sequence resets counter 2.
                                    NodeOps.setCounter(2, 0, keyState);

                                    // digit keys arrive as codes 7..16
                                    if ((subtype >= 7) && (subtype <= 16)) {
                                        // Log the key and check the log against the groups
                                        int[] keyLog = (int[]) keyState.slots[2];
                                        // The log grows by one digit per key until it is cleared.
                                        // Counter 3 is both its length and the next write index.
                                        int len1 = CityEngine.getCounter(3, keyState);
                                        NodeOps.setCounter(3, len1 + 1, keyState);
                                        keyLog[len1] = subtype;

                                        Node[] groups = (Node[]) CityEngine.currentRoot().slots[13];
                                        boolean bestFound = false;

                                        // At most eight groups are checked, and empty slots are
                                        // skipped. The first group that finishes wins.
                                        for (int i = 0; i < 8; i++) {
                                            Node group = groups[(byte)i];
                                            if (group == null) continue;

                                            // Match sequence
                                            int[] keySeq = (int[]) keyState.slots[2];
                                            int kLen = CityEngine.getCounter(3, keyState);

                                            int[] gVal = (int[]) group.slots[1];
                                            int gLen = CityEngine.getCounter(0, group);
                                            int gRem = CityEngine.getCounter(1, group);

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
                                                    NodeOps.removeNode(group);
                                                } else {
                                                    // the last entries of the log form a decimal number
                                                    int[] digits = (int[]) keyState.slots[2];
                                                    int logLen = CityEngine.getCounter(3, keyState);
                                                    int digitCount = CityEngine.getCounter(1, group);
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
                                                            Node root = CityEngine.currentRoot();
                                                            // Only 0..4 are used, to index the byte table in
                                                            // root slot 19. Larger numbers do nothing.
                                                            if (num < 5) {
                                                                Node entry = NodeOps.createEntry(root);
                                                                CityEngine.setMode(((byte[]) ((Node) root.slots[19]).slots[0])[num],
                                                                        (Node) CityEngine.currentRoot().slots[19]);
                                                                entry.stage = (byte) 1;
                                                                NodeOps.emitEvent(-101, NodeOps.getSlot(root));
                                                            }
                                                            break;
                                                        }
                                                        case 216:
                                                            if (NodeOps.isValid(CityEngine.currentTop(CityEngine.currentRoot()))) {
                                                                Node top = CityEngine.getChild3(CityEngine.currentTop(CityEngine.currentRoot()));
                                                                CityEngine.setIntSlot2(NodeOps.getCount(group), num, top);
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
                                                NodeOps.clearCounter(keyState);
                                                bestFound = true;
                                                break;
                                            } else if (matchState == 1) {
                                                // A partial match keeps the log so that later keys
                                                // can complete it.
                                                bestFound = true; // Keep matching
                                            }
                                        }

                                        // When no group still matches, the log is dropped rather
                                        // than left to grow.
                                        if (!bestFound) NodeOps.clearCounter(keyState);
                                    } else {
                                        // Any non-digit key while a sequence is active discards
                                        // it.
                                        NodeOps.clearCounter(keyState);
                                    }
                                    // While a sequence is active, every key is consumed here, even
                                    // one that matched nothing.
                                    handled = true;
                                } else if (subtype == 7) {
                                    if (CityEngine.getCounter(0, keyState) == 0) {
                                        NodeOps.setCounter(0, subtype, keyState);
                                        NodeOps.setCounter(1, 0, keyState);
                                        CityEngine.refreshTop((Node) keyState.slots[1]);
                                    }
                                }
                            } else {
                                // A multi-select event cancels any armed sequence.
                                NodeOps.setCounter(0, 0, keyState);
                            }
                        }
                        if (!handled) {
                            if (multiSelect) handled = NodeOps.tryHandle(subtype, state);
                            else if (type != -120) handled = NodeOps.tryHandleAlt(subtype, state);
                        }
                        if (!handled) {
                            // Children are tried in order, and the first child that handles the
                            // key stops the loop.
                            for (int ci = 0; ci < CityEngine.getCounter(0, state) && !handled; ci++) {
                                if (multiSelect) handled = NodeOps.tryHandle(subtype, ((Node[]) state.slots[2])[ci]);
                                else handled = NodeOps.tryHandleAlt(subtype, ((Node[]) state.slots[2])[ci]);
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

    public static void setShortValue(int idx, short val, Node node) { ((short[]) node.slots[6])[idx] = val; }
    public static void setIntValue(int idx, int val, Node node) { ((int[]) node.slots[6])[idx] = val; }

    /**
     * Readiness recurses down the node chain; only kinds 98, 140 and 241 are ready
     * unconditionally, while others also depend on the global flags checked in their cases.
     * Unlisted kinds fall back to isApplicable.
     */
    public static boolean isReady(Node node) {
        switch (node.kind) {
            case (short) 3:
            case (short) 62:
                return node.slots[0] != null && CityEngine.isReady((Node) node.slots[0]);
            case (short) 7:
            case (short) 99:
                return node.slots[1] != null && CityEngine.isReady((Node) node.slots[1]);
            case (short) 10:
                return !animating && CityEngine.isReady((Node) node.slots[1]);
            case (short) 12:
                // Unlike the cases above, slot 1 is not null-checked here, so it must be set.
                return CityEngine.isReady((Node) node.slots[1]);
            case (short) 20:
            case (short) 184:
                return node.slots[4] != null && CityEngine.isReady((Node) node.slots[4]);
            case (short) 24:
            case (short) 209:
            case (short) 68:
            case (short) 118:
            case (short) 173:
            case (short) 84:
            case (short) 189:
            case (short) 85:
                return node.slots[2] != null && CityEngine.isReady((Node) node.slots[2]);
            case (short) 36:
                return node.slots[3] != null && CityEngine.isReady((Node) node.slots[3]);
            case (short) 39:
                return node.slots[9] != null && CityEngine.isReady((Node) node.slots[9]);
            case (short) 40:
                return !paused && CityEngine.hasLinked(node)
                    && CityEngine.isReady((Node) node.slots[19]);
            case (short) 48:
            case (short) 82:
            case (short) 124:
            case (short) 200:
            case (short) 211:
            case (short) 235:
            case (short) 239:
                return CityEngine.isFullyResolved(node);
            case (short) 51:
            case (short) 72:
            case (short) 112:
            case (short) 137:
            case (short) 159:
            case (short) 190:
                return CityEngine.isFullyResolved(node) && CityEngine.isReady((Node) node.slots[16]);
            case (short) 58:
                // Slot 5 is required, while slots 1, 3 and 2 count only when present.
                return !dirty && (node.slots[1] == null || CityEngine.isReady((Node) node.slots[1]))
                    && ((Node) node.slots[5] != null && CityEngine.isReady((Node) node.slots[5]))
                    && (node.slots[3] == null || CityEngine.isReady((Node) node.slots[3]))
                    && (node.slots[2] == null || CityEngine.isReady((Node) node.slots[2]));
            case (short) 64:
                return !inputPaused && (node.slots[1] == null || CityEngine.isReady((Node) node.slots[1]));
            case (short) 65:
                // Kind 65 is ready only in phase 6.
                return (byte) node.phase == 6;
            case (short) 87:
                return NodeOps.isApplicable(node)
                    && (Node) CityEngine.currentTop(CityEngine.currentRoot()).slots[5] != null;
            case (short) 98:
            case (short) 140:
            case (short) 241:
                return true;
            case (short) 102:
            case (short) 116:
            case (short) 117:
            case (short) 155:
                return CityEngine.allChildrenReady(node);
            case (short) 106:
                // When the menu is clean, the node is ready unless the first byte of slots[2] is
                // 102. In that case it waits for slots[9].
                return !menuDirty && ((!menuDirty && 102 != ((byte[]) node.slots[2])[0])
                    || (node.slots[9] != null && CityEngine.isReady((Node) node.slots[9])));
            case (short) 128:
                return !locked && node.slots[19] != null && CityEngine.isReady((Node) node.slots[19])
                    && CityEngine.isFullyResolved(node);
            case (short) 129:
            case (short) 130:
                return CityEngine.isReady((Node) node.slots[3]) && CityEngine.isReady((Node) node.slots[5]);
            case (short) 131:
                if (CityEngine.allChildrenReady(node)) {
                    Node view = (Node) CityEngine.getChild20(CityEngine.currentRoot()).slots[1];
                    return view.slots[1] != null && CityEngine.isReady((Node) view.slots[1]);
                }
                return false;
            case (short) 132:
                return node.slots[4] != null && CityEngine.isReady((Node) node.slots[4])
                    && node.slots[3] != null && CityEngine.isReady((Node) node.slots[3]);
            case (short) 146:
            case (short) 176:
                return node.slots[5] != null && node.slots[6] != null
                    && CityEngine.isReady((Node) node.slots[6])
                    && CityEngine.isReady((Node) node.slots[5]);
            case (short) 174:
                return NodeOps.isSatisfied(node);
            case (short) 177:
                return CityEngine.allChildrenReady(node)
                    && CityEngine.isReady((Node) node.slots[10]);
            case (short) 180:
                return node.slots[8] != null && CityEngine.isReady((Node) node.slots[8]);
            case (short) 183:
                return CityEngine.isFullyResolved(node)
                    && (node.slots[20] == null || CityEngine.isReady((Node) node.slots[20]))
                    && node.slots[17] != null && CityEngine.isReady((Node) node.slots[17]);
            case (short) 186:
                return node.slots[5] != null && CityEngine.isReady((Node) node.slots[5])
                    && node.slots[4] != null && CityEngine.isReady((Node) node.slots[4]);
            case (short) 207:
                return node.slots[4] != null && CityEngine.isReady((Node) node.slots[4])
                    && CityEngine.isReady((Node) node.slots[3])
                    && NodeOps.getHash((Node) node.slots[3]) == NodeOps.getHash((Node) CityEngine.currentRoot().slots[19]);
            case (short) 208:
                return node.slots[14] != null && CityEngine.isReady((Node) node.slots[14]);
            case (short) 215:
                return CityEngine.hasLinked(node) && CityEngine.isReady((Node) node.slots[12])
                    && CityEngine.isReady((Node) node.slots[8]) && CityEngine.isReady((Node) node.slots[9])
                    && CityEngine.isReady((Node) node.slots[14]);
            case (short) 217:
                return CityEngine.hasLinked(node);
            case (short) 244: {
                // The halted flag overrides every other condition for kind 244.
                if (halted) return false;
                Node root = CityEngine.currentRoot();
                if (CityEngine.allChildrenReady(node)) {
                    Node view = (Node) CityEngine.getChild20(root).slots[1];
                    if (view.slots[0] != null && CityEngine.isReady((Node) view.slots[0])
                        && CityEngine.isReady((Node) node.slots[14])
                        && NodeOps.isOpen((Node) node.slots[12])
                        && NodeOps.isValid(CityEngine.currentTop(root))) {
                        return true;
                    }
                }
                return false;
            }
            default:
                return NodeOps.isApplicable(node);
        }
    }

}
