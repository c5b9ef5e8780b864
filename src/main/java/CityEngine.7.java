/**
 * Holds the engine's global state in static fields. The flags animating, autoSave, locked, paused2
 * and dirty4 each make writeRecord skip one record kind entirely, so nothing at all is written for
 * that record.
 */
public final class CityEngine {
    public static Component currentNode;
    public static boolean paused;
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static Renderer context;
    public static boolean dirty;
    public static int[] tileCounts;
    public static boolean dirty2;
    public static boolean dirty3;
    public static Component pending;
    public static boolean locked;
    public static Object lock;
    public static boolean paused2;
    public static boolean dirty4;
    public static boolean loaded;
    public static boolean autoSave;
    public static boolean animating;
    public static boolean locked2;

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
                                Ops.refreshNode(component);
                                return;
                            }
                            Component first = (Component) component.data[20];
                            Component second;
                            if (Ops.readField(5, component) != 0) {
                                second = (Component) node(0, (Component) component.data[16]);
                            } else {
                                second = (Component) node(0, (Component) component.data[16]);
                            }
                            Component third = (Component) component.data[13];
                            Ops.attachNode(new Component(second, 78), third);
                            Component fourth = (Component) component.data[16];
                            Component fifth = (Component) node(Ops.getIndex(2, component), fourth);
                            Component sixth = (Component) component.data[18];
                            attachChild(new Component(fifth, 78), sixth);
                            if (Ops.readField(5, component) != 0) {
                                setActive(false, (Component) component.data[23]);
                            } else {
                                byte frame = (byte) first.code;
                                // A code of 12 hides data[23] instead of selecting a frame. Any
                                // other code selects frame code - 0 and shows data[23].
                                if (frame != 12) {
                                    selectFrame(frame - 0, (Component) component.data[21]);
                                    setActive(true, (Component) component.data[23]);
                                } else {
                                    setActive(false, (Component) component.data[23]);
                                }
                            }
                            Ops.refreshNode(component);
                            return;
                        }
                        Component first = Ops.getChild3Active(Ops.getChild2Active(getChild16(currentRoot())));
                        Component second = getChild16(currentRoot());
                        Component third = Ops.getChild3Active(Ops.getChild2Active(second));
                        int release = Ops.release(getChild3(second));
                        int count = Ops.getSlotCount(third);
                        Component fourth;
                        // The first test wins: with count 1 and release 0, template 0 is used, not
                        // template 2. With count 5, release 4 picks template 2, release 5 takes a
                        // plain component, and release 2 fills template 1 with 2 and 5.
                        if (release == 0 && !isKindNot2(third)) {
                            Component fifth = new Component(((Component[]) component.data[21])[0], 78);
                            fourth = fifth;
                            Ops.addCell(fifth, (byte) 37, count);
                        } else if (release == count - 1) {
                            fourth = new Component(((Component[]) component.data[21])[2], 78);
                        } else if (release == count) {
                            fourth = new Component(78);
                        } else {
                            Component fifth = new Component(((Component[]) component.data[21])[1], 78);
                            fourth = fifth;
                            Ops.addCell(fifth, (byte) 37, release);
                            Ops.addCell(fifth, (byte) 37, count);
                        }
                        attachChild(fourth, (Component) component.data[22]);
                        // All nine widgets in data[27] are hidden first, so only the rows reached
                        // below end up shown.
                        for (int i = 0; i < 9; i++) {
                            setActive(false, ((Component[]) component.data[27])[i]);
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
                        if (Ops.isSet(first)) {
                            Component fifth = Ops.getChildAlt(first);
                            for (int i = 0; i < countChildren(fifth); i++) {
                                short itemId = (short) ((int[]) fifth.data[1])[i];
                                int rowIndex = nextRow;
                                Component sixth = getChild16(currentRoot());
                                Component seventh = Ops.getChild3Active(Ops.getChild2Active(sixth));
                                // Item widgets sit six slots after their row. With nextRow at 1
                                // that is widget 7, so nextRow + 6 has to stay inside data[27] and
                                // data[19].
                                int widgetIndex = nextRow + 6;
                                setActive(true, ((Component[]) component.data[27])[widgetIndex]);
                                boolean executed = Ops.executeCommand((byte) 10, seventh);
                                int frame;
                                if (isKindNot2(seventh)) {
                                    frame = 2;
                                } else {
                                    frame = 0;
                                }
                                // A successful command overrides the kind-based frame. The result
                                // is frame 1 if executed, else 2 when isKindNot2 holds, else 0.
                                if (executed) {
                                    frame = 1;
                                }
                                selectFrame(frame, ((Component[]) component.data[19])[widgetIndex]);
                                Component eighth = new Component(getItemShort(itemId, getChild1(sixth)), 78);
                                Component ninth = ((Component[]) component.data[23])[rowIndex];
                                attachChild(eighth, ninth);
                                // Centres the label inside its owner.
                                short offset = (short) ((Ops.getShortG(getOwner(ninth)) - Ops.getShortG(ninth)) / 2);
                                Ops.setExtent(Ops.getLevel2Safe(ninth), offset, ninth);
                                nextRow++;
                            }
                        }
                        // Each row is 31 high, so 4 rows give a height of 124 at width 144.
                        setExtent((short) 144, (short) (nextRow * 31), (Component) component.data[25]);
                        Ops.linkPair((Component) component.data[26], (Component) component.data[20], (Component) component.data[16]);
                        arrangeObjects((Component) component.data[20]);
                        boolean full;
                        // The list counts as full once the flagged count reaches capacity, not
                        // just when it exceeds it.
                        if (Ops.containsFlagged((Component) component.data[20]) >= Ops.getCapacity((Component) component.data[20])) {
                            full = true;
                        } else {
                            full = false;
                        }
                        Ops.setFlag(full, (Component) component.data[13]);
                        return;
                    }
                    Component first = (Component) node(25, (Component) component.data[10]);
                    Component second = (Component) component.data[13];
                    Ops.attachNode(new Component(first, 78), second);
                    Component third;
                    if (Ops.readField(5, component) != 0) {
                        Component fourth = (Component) component.data[10];
                        third = (Component) node(Ops.getIndex(2, component), fourth);
                    } else {
                        Component fourth = (Component) component.data[16];
                        third = (Component) node(Ops.getIndex(2, component), fourth);
                    }
                    Component fourth = (Component) component.data[18];
                    attachChild(new Component(third, 78), fourth);
                    Ops.refreshNode(component);
                    return;
                }
                Component first = getChild16(currentRoot());
                Component second = getChild3(first);
                Component third;
                if (animating) {
                    third = null;
                } else {
                    third = (Component) second.data[5];
                }
                Component fourth = third;
                Component fifth = (Component) node(20, (Component) component.data[10]);
                Component sixth = (Component) component.data[13];
                Ops.attachNode(new Component(fifth, 78), sixth);
                Component seventh = (Component) component.data[16];
                Component eighth = (Component) node(Ops.getIndex(2, component), seventh);
                Component ninth = (Component) component.data[18];
                attachChild(new Component(eighth, 78), ninth);
                Component tenth = (Component) component.data[23];
                setActive(true, tenth);
                Slot slot = null;
                Component eleventh = (Component) component.data[22];
                // States 0 to 2 pick a slot by cell from data[21], and state 4 picks one by level
                // from data[20]. States 5 and 8 use lookup entry 13 or 12. States 3, 6 and 7 hide
                // data[23] and leave slot null, and any state outside 0 to 8 also leaves it null.
                if ((byte) eleventh.state >= 0 && (byte) eleventh.state <= 2) {
                    int cell = Ops.getCell(Ops.getChild2Active(first));
                    slot = ((Slot[]) component.data[21])[cell];
                } else if ((byte) eleventh.state == 3) {
                    setActive(false, tenth);
                } else if ((byte) eleventh.state == 4) {
                    byte level = Ops.getLevel7(fourth);
                    slot = ((Slot[]) component.data[20])[level];
                } else if ((byte) eleventh.state != 6 && (byte) eleventh.state != 7) {
                    int lastMode;
                    if ((byte) eleventh.state == 8) {
                        lastMode = 1;
                    } else {
                        lastMode = 0;
                    }
                    if (lastMode != 0 || (byte) eleventh.state == 5) {
                        Component twelfth = Ops.selectLookup(getChild3(first));
                        int entry;
                        if (twelfth.state != 0 && Ops.isReady(twelfth)) {
                            entry = 13;
                        } else {
                            entry = 12;
                        }
                        slot = (Slot) node(entry, (Component) component.data[10]);
                    }
                } else {
                    setActive(false, tenth);
                }
                // setSlot can receive null here whenever none of the branches above assigned a
                // slot.
                if (hasItems(tenth)) {
                    setSlot(slot, tenth);
                    selectFrame(1, tenth);
                }
                Ops.refreshNode(component);
                return;
            }
            Component first = (Component) node(25, (Component) component.data[10]);
            Component second = (Component) component.data[13];
            Ops.attachNode(new Component(first, 78), second);
            Component third = (Component) component.data[16];
            Component fourth = (Component) node(Ops.getIndex(2, component), third);
            Component fifth = (Component) component.data[18];
            attachChild(new Component(fourth, 78), fifth);
            Ops.refreshNode(component);
            return;
        }
        // This must run before the readField(5, component) calls below, since they read the value
        // stored here.
        setShortSlot(5, (short) (byte) getBucket(2, (Component) component.data[19]), component);
        Component first = (Component) component.data[23];
        Component second = (Component) component.data[20];
        // The sign and the magnitude are split so that Ops.findLevel always gets a non-negative
        // value. For example, -7 gives magnitude 7 and a '-' prefix later.
        int index = computeIndex((byte) Ops.readField(5, component), second);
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
        Component third = Ops.findLevel(magnitude);
        // lastIndex is always length - 1, so when length is at least 2 it lies within 0..maxIndex
        // and end stays lastIndex.
        int lastIndex = cStringLength((byte[]) third.data[0]) - 1;
        int end = lastIndex;
        int length = cStringLength((byte[]) third.data[0]);
        Component fourth;
        // A string of length 0 or 1 falls back to new Component(78). Longer strings pass start 1
        // and end length - 1, so a length of 4 gives 1 and 3.
        if (1 >= length) {
            fourth = new Component(78);
        } else {
            int maxIndex = length - 1;
            if (lastIndex < 0 || lastIndex > maxIndex) {
                end = maxIndex;
            }
            fourth = new Component(third, 1, end, 78);
        }
        Component fifth = new Component(fourth, 78);
        Component sixth = new Component(fifth, 78);
        // Prefixes '-' or '+' for a non-zero value and appends '$'.
        if (magnitude != 0) {
            int sign;
            if (negative != 0) {
                sign = 45;
            } else {
                sign = 43;
            }
            Ops.appendByte(0, (byte) sign, sixth);
        }
        Ops.appendByte(cStringLength((byte[]) sixth.data[0]), (byte) 36, sixth);
        attachChild(sixth, first);
        Component seventh;
        // A mode of 2 or more always takes entry 10 from data[10]. Lower modes look up an encoding
        // in data[17].
        if ((byte) Ops.readField(5, component) >= 2) {
            seventh = (Component) node(10, (Component) component.data[10]);
        } else {
            Component eighth = (Component) component.data[17];
            seventh = (Component) node(Ops.getEncoding((byte) Ops.readField(5, component), component), eighth);
        }
        Component eighth = (Component) component.data[24];
        attachChild(new Component(seventh, 78), eighth);
        short position = getShortD((Component) component.data[18]);
        // The position comes from data[18]. It is set first with the current height and then again
        // with the computed extent below.
        setExtent(position, Ops.getShortG(eighth), eighth);
        // extent is the first entry of the stream times field 4. For example, 5 × 12 gives 60,
        // which is then truncated to a short.
        int extent = getFirstEntry((BitStream) eighth.data[3]) * Ops.readField(4, eighth);
        setExtent(position, (short) extent, eighth);
        Component ninth = (Component) component.data[14];
        // Linking and arranging happen after the extent is set, so the layout sees the new height.
        Ops.linkPair(getOwner(eighth), (Component) component.data[18], ninth);
        arrangeObjects((Component) component.data[18]);
        boolean overflow;
        // The flag on data[13] is raised only when the computed extent is strictly greater than
        // the height of data[18]. An equal height does not count.
        if (extent > Ops.getShortG((Component) component.data[18])) {
            overflow = true;
        } else {
            overflow = false;
        }
        Ops.setFlag(overflow, (Component) component.data[13]);
        Component tenth = (Component) component.data[21];
        Component eleventh = (Component) component.data[19];
        boolean empty;
        // data[21] is shown only when field 8 of the looked-up table entry is zero.
        if ((byte) Ops.readField(8, Ops.lookupTable(getBucket(2, (Component) component.data[19]), eleventh)) == 0) {
            empty = true;
        } else {
            empty = false;
        }
        setActive(empty, tenth);
        Ops.detectLanguage((Component) component.data[13]);
    }

    // Writes the record to the output with one layout per record kind; absent entries are padded with zero bytes.
    public static void writeRecord(Component component, Component other) {
        // Each case fixes the byte order of its record, so reordering writes changes the layout.
        // The casts to byte and short keep only the low bits: a counter of 300 is written as the
        // byte 44.
        switch (other.kind) {
            case 10:
                if (animating) {
                    return;
                }
                // The nested records follow in the order 1, 7, 8, 5, 2, 3, after the fixed fields.
                writeInt(getCounter(1, other), component);
                writeByte((byte) getCounter(2, other), component);
                writeInt(getCounter(3, other), component);
                if (other.state != 0) {
                    writeByte((byte) 1, component);
                } else {
                    writeByte((byte) 0, component);
                }
                writeByte((byte) getCounter(0, other), component);
                writeByte((byte) other.code, component);
                writeRecord(component, (Component) other.data[1]);
                writeRecord(component, (Component) other.data[7]);
                writeRecord(component, (Component) other.data[8]);
                writeRecord(component, (Component) other.data[5]);
                writeRecord(component, (Component) other.data[2]);
                writeRecord(component, (Component) other.data[3]);
                return;
            case 14:
                writeByte((byte) other.status, component);
                writeShort((short) getCounter(4, other), component);
                writeShort((short) getCounter(5, other), component);
                writeByte((byte) other.state, component);
                writeByte((byte) getCounter(2, other), component);
                writeByte((byte) getCounter(3, other), component);
                writeByte((byte) getCounter(1, other), component);
                writeByte((byte) getCounter(0, other), component);
                return;
            case 20:
                writeByte((byte) getCounter(0, other), component);
                return;
            case 36:
                for (int i = 0; i < 5; i++) {
                    writeShort((short) ((int[]) other.data[5])[i], component);
                    writeByte((byte) ((int[]) other.data[8])[i], component);
                    writeByte((byte) ((int[]) other.data[7])[i], component);
                }
                return;
            case 47:
                writeBoth(component, other);
                // The mode is cast to byte before being widened to int, so it is sign-extended. A
                // mode of 200 is written as the int -56.
                writeInt((byte) other.mode, component);
                return;
            case 53:
                {
                    // The scan stops at 240 slots or once count active children are written,
                    // whichever comes first. If fewer active children exist, fewer records are
                    // written than the count byte says.
                    int count = getCounter(0, other);
                    writeByte((byte) count, component);
                    int written = 0;
                    for (int i = 0; i < 240 && written < count; i++) {
                        Component child = ((Component[]) other.data[1])[i];
                        if (isActive2(child)) {
                            writeRecord(component, child);
                            written++;
                        }
                    }
                    // Padding fills the block up to 40 entries of three zero bytes each. With 25
                    // written that is 15 × 3 = 45 zero bytes, and with 40 or more written there is
                    // no padding.
                    for (int i = written; i < 40; i++) {
                        for (int j = 0; j < 3; j++) {
                            writeByte((byte) 0, component);
                        }
                    }
                    return;
                }
            case 60:
                writeRecord(component, (Component) other.data[0]);
                writeRecord(component, (Component) other.data[1]);
                return;
            case 64:
                {
                    if (autoSave) {
                        return;
                    }
                    // A presence byte comes first. An absent child is replaced by exactly one zero
                    // byte.
                    boolean hasChild = Ops.getChild1Flag(other);
                    if (hasChild) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    if (hasChild) {
                        writeRecord(component, (Component) other.data[1]);
                    } else {
                        for (int i = 0; i < 1; i++) {
                            writeByte((byte) 0, component);
                        }
                    }
                    if (other.state != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    // The eight booleans from data[0] are written one byte each, as 1 or 0.
                    for (int i = 0; i < 8; i++) {
                        if (((boolean[]) other.data[0])[i]) {
                            writeByte((byte) 1, component);
                        } else {
                            writeByte((byte) 0, component);
                        }
                    }
                    return;
                }
            case 68:
                Ops.addToList(component, other);
                writeByte((byte) other.mode, component);
                return;
            case 81:
                if (locked) {
                    return;
                }
                writeByte((byte) other.state, component);
                writeByte((byte) other.status, component);
                writeRecord(component, (Component) other.data[0]);
                writeRecord(component, (Component) other.data[3]);
                writeRecord(component, (Component) other.data[1]);
                writeRecord(component, (Component) other.data[2]);
                return;
            case 94:
                {
                    if (paused2) {
                        return;
                    }
                    // For each of the three groups, an active count is written as a short,
                    // followed by the active children among the first data[5][group] slots.
                    int total = 0;
                    for (int group = 0; group < 3; group++) {
                        byte groupId = (byte) group;
                        int activeCount;
                        if (paused2) {
                            activeCount = 0;
                        } else {
                            short size = ((short[]) other.data[5])[groupId];
                            int active = 0;
                            for (int i = 0; i < size; i++) {
                                if (isActive2(((Component[][]) other.data[4])[groupId][i])) {
                                    active++;
                                }
                            }
                            activeCount = active;
                        }
                        writeShort((short) activeCount, component);
                        int written = 0;
                        short size = ((short[]) other.data[5])[group];
                        for (int i = 0; i < size; i++) {
                            Component child = ((Component[][]) other.data[4])[group][i];
                            if (isActive2(child)) {
                                writeRecord(component, child);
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
                            writeByte((byte) 0, component);
                        }
                    }
                    return;
                }
            case 100:
                writeByte((byte) other.state, component);
                return;
            case 107:
                writeByte((byte) other.mode, component);
                writeByte((byte) other.status, component);
                writeByte((byte) other.code, component);
                if (other.state != 0) {
                    writeByte((byte) 1, component);
                    return;
                }
                writeByte((byte) 0, component);
                return;
            case 118:
            case 173:
                Ops.addToList(component, other);
                return;
            case 125:
                if (dirty4) {
                    return;
                }
                writeShort((short) getCounter(7, other), component);
                writeShort((short) ((int[]) other.data[3])[2], component);
                writeShort((short) ((int[]) other.data[3])[3], component);
                // Each of the seven groups gets the number of prototypes whose code maps to it
                // through groupOf. This scans all getCounter(7) prototypes once per group.
                for (int group = 0; group < 7; group++) {
                    byte groupId = (byte) group;
                    int count;
                    if (dirty4) {
                        count = 0;
                    } else {
                        int matches = 0;
                        for (int i = 0; i < getCounter(7, other); i++) {
                            if (groupOf(Ops.getPrototype(i, other).code) == groupId) {
                                matches++;
                            }
                        }
                        count = matches;
                    }
                    writeShort((short) count, component);
                }
                writeByte((byte) getCounter(4, other), component);
                writeByte((byte) getCounter(3, other), component);
                return;
            case 134:
                // The nine flags are written before the state byte, giving ten bytes in all.
                for (int i = 0; i < 9; i++) {
                    if (((boolean[]) other.data[0])[i]) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                }
                if (other.state != 0) {
                    writeByte((byte) 1, component);
                    return;
                }
                writeByte((byte) 0, component);
                return;
            case 142:
                {
                    int present;
                    // A presence byte is followed by the entry or, when data[0] is null, by a
                    // single zero byte.
                    if ((Component) other.data[0] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    if (hasEntry != 0) {
                        writeRecord(component, (Component) other.data[0]);
                        return;
                    }
                    for (int i = 0; i < 1; i++) {
                        writeByte((byte) 0, component);
                    }
                    return;
                }
            case 192:
                {
                    // Counter 1 is forced to 1 and state 0 is reset before anything is written.
                    // The status flag byte is then followed by getCounter(0) bytes from data[1].
                    if (1 != getCounter(1, other)) {
                        Ops.setIntSlot(1, 1, other);
                    }
                    Ops.resetState(0, other);
                    int flag;
                    if (other.status != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    writeByte((byte) flag, component);
                    copyBytesInto((byte[]) other.data[1], getCounter(0, other), component);
                    // state is cleared only after the bytes have been copied.
                    other.state = 0;
                    return;
                }
            case 193:
                // Nothing is written unless status is non-zero. Status is cleared afterwards, so a
                // second call writes nothing until it is set again.
                if (other.status != 0) {
                    boolean flagged = Ops.hasFlagSet(getChild20(currentRoot()));
                    // state is read before the nested record is written, so the flag byte reflects
                    // the value at entry.
                    short state = other.state;
                    if (flagged) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    // This byte is always written as 0.
                    int reserved = 0;
                    writeByte((byte) reserved, component);
                    writeInt(Ops.flushNode((Component) currentRoot().data[19]), component);
                    if (state != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    writeRecord(component, (Component) other.data[0]);
                    other.status = 0;
                    // The handle is released only after the whole record, including data[0], has
                    // been written.
                    Ops.releaseHandle(true, component);
                }
                return;
            case 194:
                writeShort((short) getCounter(1, other), component);
                writeByte((byte) other.status, component);
                if (other.state != 0) {
                    writeByte((byte) 1, component);
                } else {
                    writeByte((byte) 0, component);
                }
                writeByte((byte) getCounter(0, other), component);
                return;
            case 198:
                {
                    int present;
                    if ((Component) other.data[0] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    // An absent entry is replaced by four zero bytes. The state byte, 20 bytes
                    // from data[3] and five triples from data[4], data[2] and data[1] follow in
                    // every case.
                    if (hasEntry != 0) {
                        writeRecord(component, (Component) other.data[0]);
                    } else {
                        for (int i = 0; i < 4; i++) {
                            writeByte((byte) 0, component);
                        }
                    }
                    writeByte((byte) other.state, component);
                    for (int i = 0; i < 20; i++) {
                        writeByte((byte) ((int[]) other.data[3])[i], component);
                    }
                    for (int i = 0; i < 5; i++) {
                        writeByte((byte) ((int[]) other.data[4])[i], component);
                        writeByte((byte) ((int[]) other.data[2])[i], component);
                        writeByte(((byte[]) other.data[1])[i], component);
                    }
                    return;
                }
            case 213:
                writeByte((byte) other.mode, component);
                writeByte((byte) other.status, component);
                writeByte((byte) getCounter(0, other), component);
                return;
            case 214:
                {
                    int present;
                    if ((Component) other.data[0] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    // An absent entry is replaced by three zero bytes. The resource byte and 39
                    // bytes from data[2] always follow.
                    if (hasEntry != 0) {
                        writeRecord(component, (Component) other.data[0]);
                    } else {
                        for (int i = 0; i < 3; i++) {
                            writeByte((byte) 0, component);
                        }
                    }
                    writeByte((byte) Ops.loadResource(0, other), component);
                    for (int i = 0; i < 39; i++) {
                        writeByte((byte) ((int[]) other.data[2])[i], component);
                    }
                    return;
                }
            case 224:
            case 229:
                writeBoth(component, other);
                return;
            case 237:
                {
                    int present;
                    if ((Component) other.data[2] != null) {
                        present = 1;
                    } else {
                        present = 0;
                    }
                    int hasEntry = present;
                    if (present != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    // An absent data[2] is replaced by ten zero bytes before the remaining fixed
                    // fields.
                    if (hasEntry != 0) {
                        writeRecord(component, (Component) other.data[2]);
                    } else {
                        for (int i = 0; i < 10; i++) {
                            writeByte((byte) 0, component);
                        }
                    }
                    for (int i = 0; i < 1; i++) {
                        writeByte(((byte[]) other.data[1])[i], component);
                    }
                    writeByte((byte) other.status, component);
                    writeByte((byte) other.mode, component);
                    writeByte((byte) getCounter(1, other), component);
                    if (other.state != 0) {
                        writeByte((byte) 1, component);
                    } else {
                        writeByte((byte) 0, component);
                    }
                    writeByte((byte) getCounter(0, other), component);
                    return;
                }
            default:
                // Any kind not listed above uses this layout: the shared header from writeBoth,
                // then four single bytes.
                writeBoth(component, other);
                writeByte((byte) Ops.getValueC(1, other), component);
                writeByte((byte) other.mode, component);
                writeByte((byte) other.code, component);
                writeByte((byte) Ops.getValueC(0, other), component);
                return;
        }
    }

    public static void writeHeader(Component component) {
        updateCostRows(1, 0, component);
    }
}
