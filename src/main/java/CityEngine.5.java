import java.util.Vector;

/**
 * All state is static and shared by the whole program. The class only holds these fields and their
 * helpers.
 */
public final class CityEngine {

    public static simcitysocieties      cityView;
    public static Renderer              context;
    public static Component             currentNode;
    public static Component             pending;

    /**
     * Each of paused, halted, animating, autoSave, loaded, locked and locked2 makes release skip
     * one kind entirely, leaving its slots set.
     */
    public static boolean paused;          public static boolean halted;
    public static boolean animating;       public static boolean active2;
    public static boolean autoSave;        public static boolean loaded;
    public static boolean locked;          public static boolean locked2;
    public static boolean suspended;       public static boolean stopping;

    public static simcitysocieties city;   public static Component cursor;

    public static int[]              tileCounts;

    /**
     * Slot 2 of the component must be an int array and slot an index within it. Otherwise the cast
     * or the store throws.
     */
    public static void setIntSlot2(int slot, int value, Component self) { ((int[]) self.slots[2])[slot] = value; }

    /** Releases what a component holds according to its kind; kinds without special handling are recycled. */
    public static void release(Component self) {
        // Each kind has its own slot layout, so one slot number means different things in
        // different cases. Most cases pass a held component to applyAt with the current root's
        // slot 15 before dropping the reference.
        switch (self.kind) {
            case 1:
                if (self.slots[5] != null) Ops.detach((Component) self.slots[5]);
                Ops.recycle(self);
                break;
            case 3:
                // The component is deactivated only when it has items, and before slot 0 goes to
                // applyAt.
                if (self.slots[0] != null) { if (hasItems(self)) setActive(false, self); applyAt((Component) self.slots[0], (Component) currentRoot().slots[15]); self.slots[0] = null; }
                break;
            case 7:
                // Element 1 of slot 2 has its mode and offset zeroed before the loop deactivates
                // both elements.
                if (((Component[]) self.slots[2])[1] != null) { Ops.setMode(2, 0, ((Component[]) self.slots[2])[1]); Ops.setOffset(0, 0, ((Component[]) self.slots[2])[1]); }
                for (int i = 0; i < 2; i++) { ((Component[]) self.slots[0])[i] = null; if (((Component[]) self.slots[2])[i] != null) { Ops.deactivate(((Component[]) self.slots[2])[i]); ((Component[]) self.slots[2])[i] = null; } }
                self.slots[3] = null; applyAt((Component) self.slots[1], (Component) currentRoot().slots[15]); self.slots[1] = null;
                break;
            case 9:
            case 63:
            case 242:
                attachView((Drawable) null, (Component) self.slots[2]);
                self.slots[3] = null;
                break;
            case 10:
                // While animating nothing is released. Otherwise slots 1 and 3 must both hold
                // components, because release reads their kind with no null check.
                if (animating) break;
                release((Component) self.slots[1]); release((Component) self.slots[3]);
                break;
            case 20: {
                // The root's slot 15 is read once and used for both slot 3 and slot 2. The phase
                // becomes 2 here.
                Component root = (Component) currentRoot().slots[15];
                applyAt((Component) self.slots[3], root);
                self.slots[4] = null; self.slots[3] = null; self.phase = 2; self.slots[1] = null;
                applyAt((Component) self.slots[2], root);
                self.slots[2] = null;
                break;
            }
            case 24:
                // Kinds 24 and 209 both end in resetState2. Kind 24 first destroys slot 8 when it
                // is set.
                if (self.slots[8] != null) { Ops.destroy((Component) self.slots[8]); self.slots[8] = null; }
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
                Ops.destroy((Component) self.slots[13]);
                if (self.slots[15] != null) { walkTree(null, (Component) self.slots[15]); self.slots[15] = null; }
                for (int i = 0; i < ((Component[]) self.slots[10]).length; i++) ((Component[]) self.slots[10])[i] = null;
                if (self.slots[8] != null) applyAt((Component) self.slots[8], (Component) currentRoot().slots[15]);
                self.slots[9] = null; self.slots[8] = null;
                break;
            case 40: {
                // Return and break end the call alike here, since nothing follows the switch.
                // While paused the component keeps all its slots.
                if (paused) return;
                // Slots 22 and 23 are cleared only together with their partner slots 13 and 9, so
                // they stay set when the partner is already empty.
                if (self.slots[13] != null) { release((Component) self.slots[13]); self.slots[13] = null; self.slots[22] = null; }
                if (self.slots[9] != null) { release((Component) self.slots[9]); self.slots[9] = null; self.slots[23] = null; }
                self.slots[11] = null; self.slots[14] = null; self.slots[21] = null; self.slots[20] = null;
                if (self.slots[15] != null) { Ops.deactivate((Component) self.slots[15]); self.slots[15] = null; }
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
                self.slots[7] = null; Ops.close(self); self.slots[11] = null;
                break;
            case 59:
            case 105:
            case 126:
            case 149:
            case 234:
                walkTree(null, self); self.slots[4] = null;
                break;
            case 62:
                if (self.slots[1] != null) { Ops.destroy((Component) self.slots[1]); self.slots[1] = null; }
                if (self.slots[2] != null) { walkTree(null, (Component) self.slots[2]); }
                applyAt((Component) self.slots[0], (Component) currentRoot().slots[15]); self.slots[0] = null;
                break;
            case 64:
                if (autoSave) break;
                releaseSecondary(self);
                break;
            // The phase returns to 0 on both paths.
            case 65:
                // A registered component is taken out of the shared list instead of dropping slot 4.
                if (Ops.isRegistered(self)) { ((Vector) currentNode.slots[4]).removeElement(self); self.phase = 0; }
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
                Ops.recycle(self);
                break;
            case 77:
            case 108:
            case 138:
            case 162:
                self.slots[7] = null; Ops.close(self);
                break;
            case 80:
                Ops.close(self);
                break;
            case 81:
                if (locked) break;
                Ops.reset((Component) self.slots[3]); Ops.reset((Component) self.slots[1]); clearFirst2((Component) self.slots[2]);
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
                if (self.slots[25] != null) { Ops.destroy((Component) self.slots[25]); self.slots[25] = null; }
                self.slots[24] = null; self.slots[23] = null; self.slots[15] = null; self.slots[16] = null;
                Ops.recycle(self);
                break;
            case 88:
                self.slots[13] = null; self.slots[12] = null;
                Ops.recycle(self);
                break;
            case 98: {
                Component child = (Component) self.slots[0];
                // Slot 0 must be non-null. Its parent and its slot 8 are cleared, while slot 0 of
                // this component stays set.
                Ops.setParent(null, child); child.slots[8] = null;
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
                Ops.sendEvent(25, 6, currentRoot());
                break;
            case 106:
                if (loaded) break;
                // Every byte of slot 2 is overwritten with the same value, and the array stays
                // attached. While loaded, this kind is skipped.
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
                if (self.slots[14] != null) { Ops.destroy((Component) self.slots[14]); self.slots[14] = null; }
                releaseAll(self);
                break;
            case 128: {
                if (locked2) break;
                // The counter of slot 20 is reset only when it is positive, and before slot 20 is
                // dropped. While locked2, this kind is skipped.
                if (getCounter(1, (Component) self.slots[20]) > 0) Ops.setCount(0, (Component) self.slots[20]);
                self.slots[20] = null; Ops.setParent(null, (Component) self.slots[28]); self.slots[28] = null;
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
                if (self.slots[30] != null) { Ops.destroy((Component) self.slots[30]); self.slots[30] = null; }
                self.slots[36] = null; self.slots[31] = null;
                if (self.slots[12] != null) { attachView((Drawable) null, (Component) self.slots[12]); self.slots[12] = null; }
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
                Ops.refresh(getChild20(currentRoot())); Ops.recycle(self);
                break;
            case 145:
                releaseViews(self);
                walkTree(null, self); self.slots[4] = null;
                break;
            case 146:
                Ops.closeWindow(self);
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
                Ops.shutdown(self);
                break;
            case 176:
                applyAt((Component) self.slots[10], (Component) currentRoot().slots[15]);
                self.slots[10] = null; self.slots[11] = null;
                Ops.closeWindow(self);
                break;
            case 177: {
                // Slot 10 is deactivated, released and then walked, in that order, and must be
                // non-null.
                Ops.deactivate((Component) self.slots[10]); release((Component) self.slots[10]); walkTree(null, (Component) self.slots[10]); self.slots[10] = null;
                clearRecursive((Component) self.slots[11]);
                for (int i = 0; i < ((Component[]) self.slots[13]).length; i++) ((Component[]) self.slots[13])[i] = null;
                self.slots[7] = null; releaseHandles(self);
                break;
            }
            case 180:
                Ops.cancel(self); self.slots[7] = null; self.slots[8] = null; self.slots[9] = null; self.slots[6] = null;
                walkTree(null, self);
                Ops.deactivate(self);
                break;
            case 183:
                Ops.setParent(null, (Component) self.slots[26]); setNextLink(null, (Component) self.slots[15]); self.slots[17] = null;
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
                Ops.setPosition(Ops.getPosition((Component) self.slots[17]), (short) (getSize((Component) self.slots[17]) - 4), (Component) self.slots[17]);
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
                Component root = (Component) currentRoot().slots[15];
                if (self.slots[2] != null) { applyAt((Component) self.slots[2], root); self.slots[2] = null; self.slots[4] = null; }
                if (self.slots[3] != null) { applyAt((Component) self.slots[3], root); self.slots[3] = null; }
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
                // is dropped only after that component's slot 1 is cleared, its mode set and it is
                // destroyed.
                if (self.slots[18] != null) {
                    releaseLinked(self);
                    Component linked = (Component) self.slots[18];
                    linked.slots[1] = null;
                    Ops.setMode(0, -1, linked);
                    Ops.destroy((Component) self.slots[18]);
                    self.slots[18] = null;
                }
                self.slots[17] = null;
                applyAt((Component) self.slots[14], (Component) currentRoot().slots[15]); self.slots[14] = null;
                for (int i = 0; i < ((Component[]) self.slots[11]).length; i++) ((Component[]) self.slots[11])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[12]).length; i++) ((Component[]) self.slots[12])[i] = null;
                for (int i = 0; i < ((Component[]) self.slots[13]).length; i++) ((Component[]) self.slots[13])[i] = null;
                if (self.slots[20] != null) { Ops.destroy((Component) self.slots[20]); self.slots[20] = null; }
                self.slots[19] = null;
                break;
            }
            case 209:
                resetState2(self);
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
                Ops.bind(null, (Component) self.slots[7]);
                break;
            case 217:
                release((Component) self.slots[6]);
                break;
            case 228:
                self.slots[14] = null; self.slots[11] = null; applyAt((Component) self.slots[10], (Component) currentRoot().slots[15]); Ops.recycle(self);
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
                // While halted, this kind is left untouched, slots included.
                if (halted) break;
                if (self.slots[14] != null) {
                    // This check runs before slot 14 is deactivated, so it sees the state from
                    // before this release. The flag is cleared only when slot 14 is ready and slot
                    // 15 is active.
                    if (isReady((Component) self.slots[14]) && Ops.isActive((Component) self.slots[15])) setVisibilityFlag(false, self);
                    Ops.deactivate((Component) self.slots[14]); release((Component) self.slots[14]); walkTree(null, (Component) self.slots[14]);
                }
                Ops.unregister(self); Ops.clearQueue(self);
                // Slot 19 is removed as a child of this component before its tree is cleared.
                if (self.slots[19] != null) { Ops.removeChild((Component) self.slots[19], self); clearRecursive((Component) self.slots[19]); self.slots[19] = null; }
                releaseHandle(false, self);
                clearRecursive((Component) self.slots[17]);
                if (self.slots[16] != null) { Ops.removeChild((Component) self.slots[16], self); self.slots[16] = null; }
                clearOverlay(self);
                clearRecursive((Component) self.slots[12]);
                // The root's child 20 is refreshed before its slot 1 is released.
                self.slots[20] = null; Component back = getChild20(currentRoot()); Ops.refresh(back); releaseNodeZero((Component) back.slots[1]); self.slots[7] = null;
                releaseHandles(self);
                break;
            }
            // Any kind not listed is recycled with none of its slots cleared first.
            default:
                Ops.recycle(self); break;
        }
    }

}
