public final class CityEngine
{
  public static Component currentNode;
  public static boolean paused;
  public static boolean enabled = true;
  public static simcitysocieties city;
  public static Renderer context;
  public static boolean dirty;
  public static int[] tileCounts;
  public static boolean dirty2;
  public static Component cursor;
  public static boolean dirty3;
  public static Component pending;
  public static boolean halted;
  public static boolean locked;
  public static boolean active;
  public static Object lock;
  public static boolean paused2;
  public static boolean dirty4;
  public static boolean active2;
  public static boolean loaded;
  public static boolean autoSave;
  public static boolean animating;
  public static boolean locked2;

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
    setIntSlot2(1, Ops.readCounter(1, component) - 1, component);
    handle.component = null;
    Ops.freeHandle(handle);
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
    if (locked)
      return;
    setPower(true, getChild3(getChild16(currentRoot())));
  }

  private static void resetSlot(Component node) {
    Component child = (Component) node.slots[7];
    Ops.discard(Ops.findEntry(getCounter(5, node), child));
  }

  public static void clearEntity(Component entity) {
    walkTree(null, entity);
    release(entity);
    Ops.resetState(0, entity);
    // Slot 5 is nulled before dispose runs, so dispose finds no reference there.
    entity.slots[5] = null;
    Ops.dispose(entity);
  }

  private static boolean hasLinked(Component node) {
    if ((Component) node.slots[6] != null && isReady((Component) node.slots[6]))
      return true;
    return false;
  }

  public static boolean checkCell(int index, Component node) {
    if (dirty)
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
    Ops.flush(node);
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
    Ops.setIntField(1, 0, parent);
    Ops.setIntField(0, 3, parent);
  }

  public static void attachChild(int size, Component parent) {
    // When autoSave is set, nothing is released or attached.
    if (autoSave)
      return;
    // The secondary is released before the size check, so size 8 leaves slot 1 without a new
    // child.
    releaseSecondary(parent);
    if (size == 8)
      return;
    Component child = new Component(parent, size, 20);
    parent.slots[1] = child;
  }

  public static void setPosition(int x, int y, Component node) {
    Ops.setIntField(0, x, node);
    Ops.setIntField(1, y, node);
    if (Ops.isShown(node))
      refreshChoice(node);
  }

  public static void setFlag(int x, int y, boolean flag, Component node) {
    if (loaded)
      return;
    ((boolean[]) node.slots[1])[(x + y * 96)] = flag;
  }

  public static boolean isTarget(Component node) {
    if (getKindCode(node) == 1 && 50 == Ops.getCode(node))
      return true;
    return false;
  }

  public static void setCount(byte index, int delta, Component node) {
    storeCount(index, ((int[]) node.slots[5])[index] + delta, node);
  }

  public static void applyOffset(int value, Component node) {
    // Every kind gets the offset, and kind 208 is also marked changed.
    if (node.kind != 208) {
      Ops.setOffset(value, node);
      return;
    }
    Ops.setOffset(value, node);
    Ops.markChanged(false, node);
  }

  private static void writeSlot(byte code, int index, Component parent) {
    if (paused2)
      return;
    Ops.writeCode(code, lookupCell(index, parent));
  }

  private static void writeInt(int value, Component node) {
    // Writes big-endian with the high half first, the order readInt2 reads back. For example,
    // 0x12345678 goes out as 0x1234 and then 0x5678.
    writeShort((short) ((value & 0xFFFF0000) >> 16), node);
    writeShort((short) (value & 0xFFFF), node);
  }

  private static void setRect(short x, short y, short w, short h, Component node) {
    int[] bounds = (int[]) node.slots[2];
    bounds[4] = x;
    bounds[5] = y;
    bounds[6] = w;
    bounds[7] = h;
  }

  public static void attachView(Drawable view, Component node) {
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
    if (loaded)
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

  public static Component getParentNode(Component node) {
    return (Component) node.slots[2];
  }

  public static void placeItem(Component node, int index, int x, int y, Component owner)
  {
    Ops.place(index, node, (short)x, (short)y, (short)0, (short)0, false, false, (Slot)owner.slots[4]);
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
    return Ops.getProgress(getChild3(getChild16(currentRoot()))) * 100 / Ops.getTotal(node);
  }

  public static void alignToGrid(boolean align, Component node) {
    // Java's remainder takes the sign of the position, so a negative position gives a negative
    // remainder here.
    int remainder = Ops.getPosition(node) % 16;
    if (remainder != 0) {
      int offset = 0;
      if (align)
        offset = 16;
      // Passes the distance up to the next multiple of 16 when align is set, and otherwise minus
      // the remainder. Position 37 gives +11 or -5.
      Ops.adjust(0, offset - remainder, node);
    }
  }

  public static void drawSlot(Component lhs, Component rhs) {
    if (loaded)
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
    Ops.setIntField(5, value, node);
  }

  // Combines two 16-bit reads into one int, high half first.
  private static int readInt2(Component node) {
    // Java evaluates the left read first, so the first short becomes the high half. Masking the
    // second read keeps a negative low half from setting the high bits.
    return Ops.readShort(node) << 16 & 0xFFFF0000 | Ops.readShort(node) & 0xFFFF;
  }

  public static Component findChild(Component node, Component child) {
    return appendBytes((byte[]) node.slots[0], child);
  }

  public static void initTimer(int level, Component node) {
    setShortSlot(6, (short) 1, node);
    setIntValue(3, level, node);
    refreshTop(node);
  }

  public static Component makeBlock80(short proto, Component lib) {
    return fetchAt(proto, 80, lib);
  }

  private static int pickA14(short proto, Component lib) {
    return getIntAt(proto, 14, lib);
  }

  public static Component makeBlock79(short proto, Component lib) {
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
      result = Ops.wrapIndex(Ops.indexOf(current, node) + 1, node);
    return (byte) result;
  }

  public static void markFresh(Component node) {
    initCollections(node);
    node.state = 2;
    node.mode = 1;
  }

  public static int pickA3(short proto, Component lib) {
    return getIntAt(proto, 3, lib);
  }

  public static boolean isEnabledAt(int index, Component node) {
    if (autoSave)
      return false;
    return ((boolean[]) node.slots[0])[index];
  }

  public static short firstIndex(Component node) {
    // For example, state 2 and short field 0 equal to 5 give 6.
    return (short) (node.state + Ops.getShortField(0, node) - 1);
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
    if (dirty4)
      return 3;
    // Scans down from level 6 and returns the first level whose threshold the value reaches. The
    // loop has no lower bound, so some level's threshold must be met.
    int i = 6;
    while (true) {
      if (value >= getAffinity((byte) 0, (byte) i))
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
    if (animating)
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
    Ops.initBase(node);
    Component child = new Component(171);
    node.slots[13] = child;
  }

  public static void setField10(int value, Component node) {
    Ops.setIntField(10, value, node);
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
    if (loaded)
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
    if (dirty)
      return null;
    return (Component) node.slots[2];
  }

  public static Component getChild3(Component node) {
    if (dirty)
      return null;
    return (Component) node.slots[3];
  }

  public static Component getChild2Safe(Component node) {
    if (locked)
      return null;
    return (Component) node.slots[2];
  }

  public static Component getChild1Safe(Component node) {
    if (locked)
      return null;
    return (Component) node.slots[1];
  }

  public static Component getChild0(Component node) {
    return (Component) node.slots[0];
  }

  public static void setDelay2000(byte code, Component node) {
    Ops.adjust(code, 2000, node);
  }

  public static int defaultCount() {
    return 4;
  }

  public static void setMode(boolean flag, Component node) {
    setShortSlot(6, (short) (flag ? 1 : 0), node);
  }

  public static Component getChild1(Component node) {
    if (dirty)
      return null;
    return (Component) node.slots[1];
  }

  private static void storeCount(byte index, int count, Component node) {
    ((int[]) node.slots[5])[index] = count;
  }

  public static Component getChild3Safe(Component node) {
    if (locked)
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
    if (animating)
      return null;
    return (Component) node.slots[2];
  }

  public static Component getChild3Active(Component node) {
    if (animating)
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
      total += Ops.sizeOf(index);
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
      node = getOwner(node);
    }
    while (node != null);
    if (previous == currentRoot())
      return true;
    return false;
  }

  public static int levelOf(Component node) {
    if (loaded)
      return 0;
    return getLevel2Safe(node) - 1;
  }

  private static boolean isTriggered(Component node) {
    if (Ops.isShown(node) && Ops.isSelected(node))
      return true;
    return false;
  }

  public static void resetBuffer(Component node) {
    Ops.initBase(node);
    Ops.setShortField(0, (short) 0, node);
  }

  public static boolean hasFlag(Component node) {
    if (animating)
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
    Ops.initBase(node);
    Ops.setShortField(1, (short) 0, node);
  }

  public static boolean isEnabledOk(Component node) {
    if (animating)
      return false;
    return node.stage != 0;
  }

  public static boolean hasCounter(Component node) {
    return node.stage != 0;
  }

  public static void setHandleFlag(boolean flag, Element handle) {
    Ops.setOption(28, flag, handle.target);
  }

  public static int scaleDiff(int a, int b) {
    if (paused)
      return 0;
    // 4a - 2b, so a = 3 and b = 5 give 2.
    return a * 4 - b * 2;
  }

  public static boolean isKindOne(Component node) {
    if ((byte) node.phase == 1)
      return true;
    return false;
  }

  public static short getShortC(Component node) {
    return node.mode;
  }

  public static int getLevel5(Component node) {
    return getCounter(5, node);
  }

  public static int getLevel2(Component node) {
    return getCounter(2, node);
  }

  public static short getShortD(Component node) {
    return Ops.getShortField(0, node);
  }

  public static int getLevel7(Component node) {
    return getCounter(7, node);
  }

  public static boolean isKindNot2(Component node) {
    if ((byte) node.phase != 2)
      return true;
    return false;
  }

  public static int getLevel2Safe(Component node) {
    if (loaded)
      return 0;
    return getCounter(2, node);
  }

  public static short getShortE(Component node) {
    return Ops.getShortField(2, node);
  }

  public static short getShortF(Component node) {
    return Ops.getShortField(1, node);
  }

  public static short getShortG(Component node) {
    return Ops.getShortValue(node);
  }

  public static short getShortAt3(int index, Slot node) {
    // Each index owns eight consecutive shorts. Index 2 reads element 19 here, 18 in getShortAt2
    // and 20 in getShortAt4.
    return node.values[((index << 3) + 3)];
  }

  public static short getShortAt2(int index, Slot node) {
    return node.values[((index << 3) + 2)];
  }

  public static short getShortAt4(int index, Slot node) {
    return node.values[((index << 3) + 4)];
  }

  public static boolean isInRange5to9(byte b) {
    if (animating)
      return false;
    if (5 <= b && b <= 9)
      return true;
    return false;
  }

  public static boolean isCode43(byte b) {
    if (loaded)
      return false;
    // The range 43 to 43 matches only 43.
    if (43 <= b && b <= 43)
      return true;
    return false;
  }

  public static void setIntSlot(int index, int value, Component node) {
    ((int[]) node.slots[5])[index] = value;
  }
}
