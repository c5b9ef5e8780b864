public final class CityEngine {
  public static Component currentNode;
  public static boolean paused;
  public static boolean enabled = true;
  public static simcitysocieties city;
  public static Renderer context;
  public static boolean dirty;
  public static int[] tileCounts;
  public static boolean dirty2;
  public static Component cursor;
  public static Component pending;
  public static boolean halted;
  public static boolean locked;
  public static boolean dirty4;
  public static boolean active2;
  public static boolean loaded;
  public static simcitysocieties cityView;
  public static boolean autoSave;
  public static boolean animating;

  /**
   * At most one branch runs per call, and each branch ends with planBuild. Nothing happens while
   * halted.
   */
  public static void planTile(Component node) {
    if (CityEngine.halted) return;

    Component issuer = (Component)node.slots[15];

    if (isEmptyAndIdle(node)) {
      Component child19 = new Component(node, (byte)0, 150);
      node.slots[19] = child19;
      child19 = (Component)node.slots[19];
      pushTo(child19, node);
      node.mode = 1;
      setDelay2000((byte)2, node);
      Ops.planBuild(node);
      return;
    }

    if ((((short[])node.slots[8])[0] == 0) &&
        Ops.isLinked(Ops.activeChild2(issuer)) &&
        isKindNot2(Ops.activeChild3(Ops.activeChild2(issuer)))) {

      int node_8;
      if (isKindOne(Ops.activeChild3(Ops.activeChild2(issuer)))) {
        node_8 = 1;
      } else {
        node_8 = 2;
      }
      Component child7 = new Component(node, (byte)node_8, 150);
      node.slots[19] = child7;
      child7 = (Component)node.slots[19];
      pushTo(child7, node);
      // Setting short 0 to 1 makes the test above fail on later calls, so this branch runs only
      // once until that value is cleared again.
      Ops.setShort(0, (short)1, node);

      Ops.planBuild(node);
      return;
    }

    if ((((Component)node.slots[19] == null)) && isReady2(getChild3(issuer))) {

      Component tileMap;
      Component tile = getChild3Active(getChild3(getChild16(currentRoot())));
      int kind = (byte)tile.stage;

      {
        {
          // Every kind test yields 0 while locked. Then every branch fails and slot 16 is set to
          // null.
          if ((((CityEngine.locked)) ? 0 : (((kind == 1) || (kind == 10)) ? 1 : 0)) != 0) {
            tileMap = new Component(node, 32);
          } else if ((((CityEngine.locked)) ? 0 : (kind == 6) ? 1 : 0) != 0) {
            tileMap = new Component(node, 45);
          } else if ((((CityEngine.locked)) ? 0 : (((kind == 2) || (kind == 11) || (kind == 7)) ? 1 : 0)) != 0) {
            tileMap = new Component(node, 232);
          } else if ((((Component)getChild1Safe(tile).slots[0])) != null && (((CityEngine.locked)) ? 0 : (kind == 4) ? 1 : 0) != 0) {
            tileMap = new Component(node, 5);
          } else if ((((Component)getChild1Safe(tile).slots[0])) != null && (((CityEngine.locked)) ? 0 : (kind == 3) ? 1 : 0) != 0) {
            tileMap = new Component(node, false, 206);
          } else if ((((Component)getChild3Safe(tile).slots[0])) != null && (((CityEngine.locked)) ? 0 : (kind == 3) ? 1 : 0) != 0) {
            tileMap = new Component(node, true, 206);
          } else if ((((Component)getChild2Safe(tile).slots[0])) != null && (((CityEngine.locked)) ? 0 : (((kind == 0) || (kind == 5) || (kind == 9)) ? 1 : 0)) != 0) {
            tileMap = new Component(node, 61);
          } else {
            tileMap = null;
          }
        }
      }
      node.slots[16] = tileMap;

      Component child16 = (Component)node.slots[16];
      pushTo(child16, node);

      Ops.planBuild(node);
      return;
    }
  }

  public static void applyOpcode(int name, boolean forward, Component node, Component other) {
    switch (other.kind) {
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
        dispatchModeAction(name, forward, node, other);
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
        if (name == 8) {
          if (!forward) {
            short[] tmpColor = ((short[])other.slots[3]);
            int[] rgb = ((int[])node.slots[2]);
            rgb[4] = tmpColor[0];
            rgb[5] = tmpColor[1];
            rgb[6] = tmpColor[2];
          } else {
            int[] rgb = ((int[])node.slots[2]);
            short[] tmpColor = new short[3];
            if ((byte)node.phase != 0) {
              // The byte cast and the mask keep each channel in 0 to 255 by wrapping. For example,
              // 200 + 100 = 300 becomes 44.
              tmpColor[0] = (short)((byte)(rgb[0] + rgb[4]) & 0xff);
              tmpColor[1] = (short)((byte)(rgb[1] + rgb[5]) & 0xff);
              tmpColor[2] = (short)((byte)(rgb[2] + rgb[6]) & 0xff);
            } else {
              tmpColor[0] = (short)((byte)rgb[0] & 0xff);
              tmpColor[1] = (short)((byte)rgb[1] & 0xff);
              tmpColor[2] = (short)((byte)rgb[2] & 0xff);
            }
            int same = 0;
            short[] cur = ((short[])other.slots[3]);
            if (cur[0] == tmpColor[0] && cur[1] == tmpColor[1] && cur[2] == tmpColor[2]) {
              same = 1;
            }
            // Writing and marking the root changed happen only when the colour really differs, so
            // an unchanged colour raises no change.
            if (same == 0) {
              cur = ((short[])other.slots[3]);
              cur[0] = tmpColor[0];
              cur[1] = tmpColor[1];
              cur[2] = tmpColor[2];
              markChanged(true, currentRoot());
            }
          }
        } else {
          dispatchModeAction(name, forward, node, other);
        }
        break;
      }

      case 220: {
        if (name == 7) {
          if (!forward) {
            int[] readFormatResult = new int[1];
            readFormatResult[0] = readInt(0, other);
            int i = 0;
            // Same pattern as the colour case, but with one int value and no wrapping.
            while (i < 1) {
              ((int[])node.slots[2])[4 + i] = readFormatResult[i];
              i++;
            }
          } else {
            int[] inputBuffer = ((int[])other.slots[6]);
            int i = 0;
            while (i < 1) {
              inputBuffer[i] = ((int[])node.slots[2])[i];
              if ((byte)node.phase != 0) {
                inputBuffer[i] = (inputBuffer[i] + ((int[])node.slots[2])[4 + i]);
              }
              i++;
            }
            selectFrame(inputBuffer[0], other);
          }
        } else {
          dispatchModeAction(name, forward, node, other);
        }
        break;
      }

      default: {
        if (forward) {
          switch (name) {
            case 13: {
              {
                short[] r0 = boundsRect(node);
                short minX0 = r0[0];
                short minY0 = r0[1];
                short maxX0 = r0[2];
                short maxY0 = r0[3];

                {
                  // The target's state and mode are read before initWithCoords, so the move uses
                  // the values held before it. For example, minX0 10 and state 4 give dx 6. The
                  // short cast wraps on overflow.
                  short w0 = other.state;
                  short h0 = other.mode;
                  initWithCoords(minX0, minY0, maxX0, maxY0, other);

                  {
                    short dx = (short)(minX0 - w0);
                    short dy = (short)(minY0 - h0);
                    Ops.moveNode(dx, dy, other);
                  }
                }
              }
              return;
            }
            default: break;
          }
        } else {
          switch (name) {
            case 13: {
              setRect(other.state, other.mode, Ops.readSlot(0, other), other.stage, node);
              return;
            }
            default: break;
          }
        }
        dispatchModeAction(name, forward, node, other);
        break;
      }
    }
  }

  /**
   * Reads one snapshot record in a fixed field order: every read advances the same reader, so
   * reordering, adding or dropping any read shifts every later field. When animating it returns
   * null before reading anything, so the reader is left where it was.
   */
  private static Component buildSnapshot(Component reader, Component parent, Component owner) {
    Component result = null;
    Component snapshot = null;
    if (CityEngine.animating) {
      return null;
    }

    {
      snapshot = new Component(parent, false, 10);
      Ops.setInt(1, readInt2(reader), snapshot);
      Ops.setInt(2, readNextByte(reader), snapshot);
      Ops.setInt(3, readInt2(reader), snapshot);
      snapshot.phase = (short)((readNextByte(reader) == 1) ? 1 : 0);
      Ops.setInt(0, readNextByte(reader), snapshot);
      snapshot.mode = readNextByte(reader);

      {
        int i;
        Component comp = new Component(36);
        i = 0;
        while (i < 5) {
          ((int[])comp.slots[5])[i] = Ops.readCount(reader);
          ((int[])comp.slots[8])[i] = readNextByte(reader);
          ((int[])comp.slots[7])[i] = readNextByte(reader);
          i++;
        }
        Ops.releaseNode(comp);

        snapshot.slots[1] = comp;
      }

      {
        Component region = new Component(194);
        Ops.setInt(1, Ops.readCount(reader), region);
        region.stage = readNextByte(reader);
        region.phase = (short)((readNextByte(reader) == 1) ? 1 : 0);
        Ops.setInt(0, readNextByte(reader), region);

        snapshot.slots[7] = region;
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
            Ops.setInt(1, getCounter(1, set) + 1, set);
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
        Ops.setInt(0, count, set);
        Ops.setInt(1, count, set);

        snapshot.slots[8] = set;
      }

      {
        Component snap = new Component(237);

        // A leading 1 means a block follows. Otherwise 10 bytes are read and dropped so that the
        // fields after the block stay aligned.
        if ((readNextByte(reader)) == 1) {
          {
            Component model2 = new Component(readNextByte(reader), 14);
            Ops.setInt(4, Ops.readCount(reader), model2);
            Ops.setInt(5, Ops.readCount(reader), model2);
            model2.phase = readNextByte(reader);
            Ops.setInt(2, readNextByte(reader), model2);
            Ops.setInt(3, readNextByte(reader), model2);
            Ops.setInt(1, readNextByte(reader), model2);
            Ops.setInt(0, readNextByte(reader), model2);

            snap.slots[2] = model2;
          }
        } else {
          {
            int i1 = 0;
            while (i1 < 10) {
              readNextByte(reader);
              i1++;
            }
          }
        }
        {
          int i2;
          byte[] prevOrder = new byte[1];
          i2 = 0;
          while (i2 < 1) {
            prevOrder[i2] = readNextByte(reader);
            i2++;
          }
          i2 = 0;
          while (i2 < 1) {
            ((byte[])snap.slots[1])[i2] = prevOrder[i2];
            i2++;
          }
        }
        snap.stage = readNextByte(reader);
        snap.state = readNextByte(reader);
        Ops.setInt(1, readNextByte(reader), snap);
        snap.phase = (short)((readNextByte(reader) == 1) ? 1 : 0);
        Ops.setInt(0, readNextByte(reader), snap);

        snapshot.slots[5] = snap;
      }

      {
        Component ctx = new Component(parent, false, 60);

        // buildTree must run before attachTree: attachTree continues from the reader position
        // buildTree leaves and is passed its result.
        Component prevParent = Ops.buildTree(reader, snapshot, owner);

        ctx.slots[0] = prevParent;
        Component currentParent = Ops.attachTree(reader, (Component)ctx.slots[0]);

        ctx.slots[1] = currentParent;

        snapshot.slots[2] = ctx;
      }

      Component prevIn = readNode(reader);
      snapshot.slots[3] = prevIn;

    }
    result = snapshot;

    return result;
  }

  public static void dispatchAction(Component node) {
    Component dialog = null;
    if (CityEngine.locked) return;

    dialog = currentRoot();

    {
      Component label = null;
      Component editor = Ops.getMenu(dialog);
      Component area = getChild16(dialog);
      Component tile = getChild3(area);

      {
        if (CityEngine.animating) {
          label = null;
        } else {
          label = (Component)tile.slots[5];
        }
      }

      // Every case either returns or breaks, so there is no fall-through between cases.
      switch ((byte)node.stage) {
        case 0: {
          {
            Object ref = (((Component)((Component)node.slots[2]).slots[0]));
            if (ref == null) {
              Ops.finishAction(node);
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
              if (Ops.isLinked(Ops.activeChild2(area))) {
                ((Component)node.slots[0]).phase = (short)(((byte)node.phase == 0) ? 1 : 0);
              }

            }
            Ops.updateWeight(((Component)node.slots[0]));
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
                    Ops.setAction((byte)19, node);
                    return;
                  } else if ((((Component)((Component)node.slots[1]).slots[0])) != null) {
                    Ops.setAction((byte)4, node);
                    return;
                  } else if ((((Component)((Component)node.slots[3]).slots[0])) != null) {
                    {
                      // Phase 7 is set before the action, so this branch is not taken again on a
                      // later pass.
                      node.phase = 7;

                      Ops.setAction((byte)1, node);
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
            Ops.finishAction(node);
            return;
          }
        }
        case 9: break;
        case 10: {
          Ops.updateWeight(((Component)node.slots[0]));
          return;
        }
        case 11: break;
        case 12: {
          {
            setStatus(false, editor);
            Ops.finishAction(node);
            return;
          }
        }
        case 13: {
          {
            {
              if (((pickMode(label)) == 0) && hasFlag(tile)) {
                setChildBlock((byte)3, ((Component)node.slots[2]));
                Ops.setAction((byte)0, node);
                return;
              } else {
                if (CityEngine.animating) {
                } else {
                  Ops.setAction((byte)0, tile);
                }
                Ops.finishAction(node);
                return;
              }
            }
          }
        }
        case 14: {
          {
            {
              if (pickMode(label) == 1) {
                setChildBlock((byte)4, ((Component)node.slots[2]));
              }
              if (CityEngine.animating) {
              } else {
                Ops.setAction((byte)0, tile);
              }
              Ops.finishAction(node);
              return;
            }
          }
        }
        case 15: {
          {
            Component ch1 = getChild1Safe(node);
            int state = (byte)ch1.phase;
            // Phase 6 finishes the action. Any other phase indexes the child's int array, which
            // gets 4 at that position.
            if (state != 6) {
              {
                ((int[])ch1.slots[2])[(byte)ch1.phase] = 4;
              }

              {
                setChildBlock((byte)5, ((Component)node.slots[2]));
                refreshView();
                Ops.setAction((byte)0, node);
                return;
              }
            } else {
              {
                Ops.finishAction(node);
                return;
              }
            }
          }
        }
        case 16: {
          {
            if (canAdd(node)) {
              applyDefaultEffect(node);

              Ops.setAction((byte)0, node);
              return;
            } else {
              Ops.finishAction(node);
              return;
            }
          }
        }
        default:
      }
    }
  }

  /**
   * Returns 0 when a pick pass ran, 1 when a pending pick was applied, and 2 when neither
   * happened. A call with phase 0 that picks sets phase to 1, so the next call takes the applying
   * branch.
   */
  private static byte pickMode(Component node) {
    Component inputNode = null;
    Component tile = currentRoot();
    Component tileMap = getChild16(tile);
    Component inputChild = Ops.activeChild2(tileMap);
    boolean editing = Ops.isLinked(inputChild);

    byte result = 2;
    if (node.phase == 0) {
      {
        short boosted = ((Component[])tile.slots[13])[4].phase;
        boolean canRun = false;
        if ((boosted != 0) || (Ops.checkFlag(20))) {
          canRun = true;
        }
        boolean passed = canRun;
        if (editing) {
          // While editing, picking also needs the item count to be more than 5 below capacity. For
          // example, with capacity 20 the count must be under 15.
          if ((canRun) && (Ops.countItems(getChild3(getChild16(tile))) < Ops.getCapacity(Ops.activeChild3(inputChild)) - 5)) {
            passed = true;
          } else {
            passed = false;
          }
        }

        if (passed) {
          int config;
          // A boosted node passes 100 to checkFlag, any other node passes 50.
          if (boosted != 0) {
            config = 100;
          } else {
            config = 50;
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
          Ops.setInt(0, i, node);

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
            if (shouldAdd && getCounter(1, node) > 0 && getCounter(0, node) <= 0 && Ops.checkFlag(config)) {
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
              Ops.setInt(1, getCounter(1, node) - 1, node);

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
            inputNode = new Component((byte)node.state, 14);
            node.slots[2] = inputNode;
          }

          Ops.writeOp(((Component)node.slots[2]));
          node.stage = (byte)node.state;
          node.state = 2;
        }
        Ops.setHandle(true, getChild3(getChild16(currentRoot())));
        Ops.setInt(0, 7, node);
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
        Ops.copyFields(reader, target);
        target.state = readNextByte(reader);
        break;
      }
      // When autoSave is set, nothing is read for this kind.
      case 64: {
        {
          if (autoSave) {
          } else {
            {
              int i;

              i = readNextByte(reader);
              // A 1 byte is followed by one type byte used to build the child. Otherwise that one
              // byte is read and dropped, so both paths consume the same length.
              if ((i == 1)) {
                {
                  Component ai = new Component(target, (int)readNextByte(reader), 20);

                  target.slots[1] = ai;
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
              boolean flag4 = false;
              if ((((i == 1)) ? 1 : 0) != 0) {
                flag4 = true;
              }
              target.phase = (short)((flag4) ? 1 : 0);

              // Eight flag bytes follow; only the value 1 counts as true.
              i = 0;
              while (i < 8) {
                boolean flag2 = false;
                if ((((((readNextByte(reader)) == 1))) ? 1 : 0) != 0) {
                  flag2 = true;
                }
                ((boolean[])target.slots[0])[i] = flag2;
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
            Ops.setInt(1, 0, target);
          }
          Ops.resetSlot(0, target);

          {
            int i;

            i = readNextByte(reader);
            boolean flag3 = false;
            if ((((i == 1)) ? 1 : 0) != 0) {
              flag3 = true;
            }
            Ops.setFlagSlot(flag3, target);

            i = getCounter(0, target);
            // Copies counter-0 bytes from the reader's buffer, starting at its read position in
            // counter 1, and then advances that position by the same amount.
            System.arraycopy(((byte[])reader.slots[1]), getCounter(1, reader), ((byte[])target.slots[1]), 0, i);

            Ops.setInt(1, getCounter(1, reader) + i, reader);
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
            boolean flag5 = false;
            if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
              flag5 = true;
            }
            ((boolean[])target.slots[0])[i] = flag5;
            i++;
          }

          boolean nameFlag = false;
          if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
            nameFlag = true;
          }
          target.phase = (short)((nameFlag) ? 1 : 0);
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
                boolean flag0 = false;
                if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
                  flag0 = true;
                }
                // This byte is read only to keep the stream aligned.
                readNextByte(reader);
                int mode = readInt2(reader);
                boolean flag2 = false;
                if ((((readNextByte(reader)) == 1) ? 1 : 0) != 0) {
                  flag2 = true;
                }

                // The nested state is read between the header bytes and the point where they are
                // applied, so the header must come first in the stream.
                loadState(reader, ((Component)target.slots[0]));

                setFlag(flag0, getChild20(currentRoot()));
                setMode((byte)mode, ((Component)currentRoot().slots[19]));

                target.stage = 1;
                target.phase = (short)((flag2) ? 1 : 0);
              }

              target.stage = 0;
            }

          }
          break;
        }
      }
      case 118:
      case 173: {
        Ops.copyFields(reader, target);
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
    Component model2 = null;
    Component snap = null;
    Component result = null;
    switch (element) {
      case -17: {
        model2 = new Component(127);
        snap = model2;
        Ops.setSprite((byte)15, 113, -100, -98, 57, snap);
        break;
      }
      case -16: {
        model2 = new Component(127);
        snap = model2;
        Ops.setSprite((byte)14, 113, -99, -96, 56, snap);
        break;
      }
      case -14: {
        snap = new Component(108);
        result = snap;
        Ops.setInt(1, 109, result);
        result.stage = 7;
        break;
      }
      case -13: {
        snap = new Component(88);
        result = snap;
        Ops.setInt(1, 108, result);
        result.stage = 8;
        break;
      }
      case -12: {
        snap = new Component(false, 157);
        result = snap;
        Ops.setInt(1, 110, result);
        result.stage = 9;
        break;
      }
      case -11: {
        snap = new Component(104);
        result = snap;
        Ops.setInt(1, 111, result);
        result.stage = 10;
        break;
      }
      case -10: {
        snap = new Component(244);
        result = snap;
        Ops.setInt(1, 114, result);
        result.stage = 28;
        break;
      }
      case -9: {
        snap = new Component(205);
        result = snap;
        Ops.setInt(1, 107, result);
        result.stage = 6;
        break;
      }
      case -8: {
        snap = new Component(131);
        result = snap;
        Ops.setInt(1, 106, result);
        result.stage = 3;
        break;
      }
      case 2: {
        snap = new Component(3000, 116);
        result = snap;
        Ops.setInt(1, 119, result);
        result.stage = 2;
        break;
      }
      case -3: {
        snap = currentRoot();

        {
          Component transient2 = Ops.fetchNode(snap);

          // For -3, a zero phase with a language result of 2 falls through to the -4 case, with
          // isDev 0. On the other path phase becomes 1 and the method returns null, because result
          // is never set there.
          int fallThrough = 1;
          if (transient2.phase != 0) {
            fallThrough = 0;
          } else {
            byte parsed = detectLanguage(((Component)snap.slots[19]));
            if (parsed != 2) {
              setMode(parsed, ((Component)currentRoot().slots[19]));
              transient2.stage = 1;
              fallThrough = 0;
            }
          }
          if (fallThrough == 0) {
            transient2.phase = 1;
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
          snap = new Component((isDev != 0), 238);
          Ops.setInt(1, 139, snap);
          snap.stage = 5;
          Ops.setLevelSlot(0, (short)isDev, snap);
          result = snap;
        }
        break;
      }
      default:
    }

    if (model2 != null) {
      result = model2;
    }

    return result;
  }

}
