import java.util.Vector;

/**
 * Holds the screen's shared state in static fields. Every method reads and writes these globals
 * directly.
 */
public final class CityEngine
{
   public static Component root;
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
   public static boolean forceGc;
   public static boolean suspended;
   public static boolean loaded;
   public static simcitysocieties cityView;
   public static boolean autoSave;
   public static short[] shortBuffer;
   public static boolean animating;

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
                     Ops.detachChild((Component) node.slots[8], (Component) node.slots[11]);
                     clearRecursive((Component) node.slots[8]);
                     node.slots[8] = null;
                     Ops.bringToFrontExclusive(20, node);
                     return;
                  }
                  break;
               case 12:
                  {
                     resetView(node);
                     Ops.notifyEvent(-104, node);
                     break;
                  }
               default:
                  break;
            }
            return;
         }
         return;
      }
      // While halted, kind 244 nodes ignore all commands, so none of the dialogs below open.
      if (halted) {
         return;
      }
      Component owner = (Component) node.slots[15];
      Component map = mapOf(owner);
      Component selection = Ops.cursorOf(owner);
      // Cases that change what is shown set this flag, and a single repaint runs at the end
      // instead of one per case.
      int needsRepaint = 0;
      switch (command) {
         case 0:
            Ops.hideMenu(node);
            needsRepaint = 1;
            break;
         case 1:
            {
               Component dialog = new Component(node, Ops.hasSelection(selection), 179);
               node.slots[9] = dialog;
               openChild((Component) node.slots[9], node);
               needsRepaint = 1;
               break;
            }
         case 2:
            Ops.hideMenu(node);
            Ops.openEditor((byte) 0, null, node);
            needsRepaint = 1;
            break;
         case 3:
            Ops.hideMenu(node);
            Ops.openEditor((byte) 1, Ops.targetOf(selection), node);
            needsRepaint = 1;
            break;
         case 4:
            // The slot 16 child is detached and cleared before the slot is nulled, so the cleared
            // component is no longer reachable from this node.
            Ops.detachChild((Component) node.slots[16], node);
            clearRecursive((Component) node.slots[16]);
            node.slots[16] = null;
            if (!isReady2(cityDataOf(owner))) {
               if (!Ops.isFlagged((byte) 0, Ops.panelOf(currentNode()))) {
                  needsRepaint = 1;
               }
               // Re-enters with command 5 to recompute the stage when nothing is pending but the
               // details are not idle.
               if (countPending(cityDataOf(owner)) == 0 && !Ops.isIdle(detailsOf(cityDataOf(owner)))) {
                  execute((byte) 5, node);
               }
               Component economy = Ops.economyOf(sessionOf(currentNode()));
               if (Ops.isActive(economy) && hasBonus(Ops.budgetOf(economy))) {
                  int points;
                  // A major budget awards 5 points and any other bonus budget awards 10.
                  if (isMajor(Ops.budgetOf(economy))) {
                     points = 5;
                  } else {
                     points = 10;
                  }
                  Ops.addPoints(points, Ops.scoreOf(currentNode()));
               }
            }
            if (Ops.isComplete(cityDataOf((Component) node.slots[15]))) {
               Ops.setModified(true, node);
            }
            break;
         case 5:
            {
               Component status = Ops.statusOf(cityDataOf((Component) node.slots[15]));
               // The stage is recomputed before the cache refresh and the invalidations, so they
               // see the new value.
               status.stage = resolveStep(status);
               refreshCache(node);
               Component details = detailsOf(cityDataOf((Component) node.slots[15]));
               Ops.invalidate(primaryOf(details));
               Ops.invalidate(secondaryOf(details));
               clearFirst2(tertiaryOf(details));
               break;
            }
         case 6:
            // Runs the same recomputation as command 5 before closing the slot 19 child, but only
            // when the city data is not ready.
            if (!isReady2(cityDataOf(owner))) {
               execute((byte) 5, node);
            }
            Ops.detachChild((Component) node.slots[19], node);
            clearRecursive((Component) node.slots[19]);
            node.slots[19] = null;
            needsRepaint = 1;
            break;
         case 7:
            Ops.clearCache((Component) Ops.panelOf(currentNode()).slots[0]);
            clearOverlay(node);
            updateChildren((Component) node.slots[12]);
            needsRepaint = 1;
            break;
         case 8:
            {
               openPage((byte) (6 + Ops.modeOf(0, Ops.settingsOf(currentNode()))), node);
               break;
            }
         case 9:
            {
               int page;
               if (Ops.hasSelection(selectionOf(mapOf((Component) node.slots[15])))) {
                  page = 2;
               } else {
                  page = 1;
               }
               openPage((byte) page, node);
               break;
            }
         case 10:
            Ops.repaint(node);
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
            if (Ops.hasSelection(selection)) {
               Component item = selectedItemOf(cityDataOf(owner));
               Component placement = placementOf(item);
               if (Ops.canPlace(placement)) {
                  Component target = Ops.targetOf(selection);
                  int x = getX(target);
                  int y = getY(target);
                  Ops.removeFromMap(item);
                  Ops.placeAt(Ops.typeOf(placementOf(item)), x, y, item);
                  Ops.consume(placement);
                  // After the move, the selection points at the tile at the new coordinates, and
                  // its stored x and y are copied from that tile.
                  Component tile = Ops.tileAt(x, y, map);
                  selection.slots[2] = tile;
                  Ops.setValue(0, getX((Component) selection.slots[2]), selection);
                  Ops.setValue(1, getY((Component) selection.slots[2]), selection);
               }
               break;
            }
            Ops.cancelPlacement(map);
            Ops.setModified(false, node);
            break;
         case 13:
            closePanels(node);
            needsRepaint = 1;
            break;
         case 14:
         case 15:
         case 16:
            {
               Ops.hideMenu(node);
               int style;
               if (halted) {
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
               openChild((Component) node.slots[18], node);
               needsRepaint = 1;
               break;
            }
         default:
            break;
      }
      if (needsRepaint != 0) {
         Ops.repaint(node);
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
         int value = Ops.statistic((byte) index, cityDataOf(sessionOf(currentNode())));
         if (value != ((int[]) panel.slots[3])[index]) {
            Component view = (Component) panel.slots[1];
            applyValue(Ops.format(((Component[]) view.slots[9])[0], value), ((Component[]) view.slots[10])[(byte) index]);
            ((int[]) panel.slots[3])[index] = value;
            changed = 1;
         }
      }
      if (changed != 0) {
         updateChildren(panel);
      }
      int statsChanged = 0;
      Component data = cityDataOf(sessionOf(currentNode()));
      int population = Ops.statistic((byte) 5, data);
      int differs;
      if (population != ((int[]) panel.slots[3])[5]) {
         differs = 1;
      } else {
         differs = 0;
      }
      int populationChanged = differs;
      if (differs != 0) {
         Ops.setPopulation(population, (Component) panel.slots[1]);
         ((int[]) panel.slots[3])[5] = population;
      }
      int total = Ops.statistic((byte) 6, data);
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
         int labelIndex = Ops.indexFor(3, view);
         applyValue(Ops.format(((Component[]) view.slots[9])[1], average), ((Component[]) view.slots[10])[labelIndex]);
         ((int[]) panel.slots[3])[6] = total;
         statsChanged = 1;
      }
      // Statistics 7 to 9 drive meters 2 to 4. Any population change forces all three meters to
      // refresh. While population is 0, they are reset to 0 on every call.
      for (int index = 7; index <= 9; index++) {
         int value = Ops.statistic((byte) index, data);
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
      int mood = getValue(1, Ops.statusOf(cityDataOf(sessionOf(currentNode()))));
      // Mood is clamped to -100..100. Value 0 of the panel holds the last shown clamped mood, so
      // an unchanged mood causes no update.
      int clamped = mood;
      if (mood < -100) {
         clamped = -100;
      } else if (mood > 100) {
         clamped = 100;
      }
      if (clamped != getValue(0, panel)) {
         Ops.setHappiness(clamped, (Component) panel.slots[1]);
         Ops.setValue(0, clamped, panel);
         updateChildren(panel);
      }
      // A nonzero panel state means the status sequence is done. The rest of the method runs only
      // while it is 0.
      if (panel.state != 0) {
         return;
      }
      Component cityData = cityDataOf(sessionOf(currentNode()));
      Component primary = primaryOf(detailsOf(cityData));
      Component status = Ops.statusOf(cityData);
      Component statusView = (Component) panel.slots[1];
      if (!Ops.isFinished(statusView)) {
         Component events;
         if (animating) {
            events = null;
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
         } else if (Ops.statusOf(cityData).state != 0) {
            int imageIndex;
            if (Ops.isPositive(status)) {
               imageIndex = 0;
            } else {
               imageIndex = 1;
            }
            assignImage(((Component[]) statusView.slots[13])[imageIndex], (Component) statusView.slots[17]);
            // When the status image is assigned, the tab index in field 6 is capped at 2.
            if (2 < (byte) Ops.fieldAt(6, statusView)) {
               setField(6, (short) 2, statusView);
            }
         }
      }
      // Once the status view reports finished, the tab in field 6 is selected and stored as
      // setting 0, and the panel is hidden. Setting state to 1 keeps later calls from repeating
      // this.
      if (Ops.isFinished(statusView)) {
         panel.state = 1;
         Ops.show((Component) statusView.slots[18]);
         selectTab((int) (byte) Ops.fieldAt(6, statusView), statusView);
         Component settings = Ops.settingsOf(currentNode());
         Ops.storeSetting(0, (byte) Ops.fieldAt(6, statusView), settings);
         revealItem((Component) statusView.slots[18]);
         Ops.setVisible(false, panel);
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
      if (suspended) {
         return;
      }
      int count = getValue(7, population);
      if (population.state == 0) {
         population.state = 1;
         Ops.prepare(population);
         if (count > 0) {
            Ops.setValue(8, randomBetween((short) 0, (short) (count - 1)), population);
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
         Unit unit = Ops.unitAt(index, population);
         Ops.resetUnit(false, unit);
         updateUnit(false, unit);
         int noTarget;
         if (unit.target == null) {
            noTarget = 1;
         } else {
            noTarget = 0;
         }
         if (noTarget == 0) {
            Ops.setHeading(headingTo(unit.target), unit);
         }
         // A unit with a task is either released by chance or counts another round. A unit without
         // a task may be given one by chance; otherwise it counts another waiting round.
         if (unit.task != null) {
            Ops.stopTask(unit);
            int chance = chanceFor((byte) 1, ratesOf(unit.profile));
            if (!Ops.hasFlag(27, unit.stats) && randomBetween((short) 0, (short) 99) < chance && !Ops.hasFlag(27, unit.stats)) {
               releaseUnit(unit);
            } else {
               setStat(0, (byte) (Ops.statOf(0, unit.stats) + 1), unit.stats);
               byte rounds = Ops.statOf(0, unit.stats);
               byte age = Ops.ageOf(unit);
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
                  Ops.advance(unit);
               }
               if (!Ops.hasFlag(27, unit.stats)) {
                  Ops.moveUnit(unit);
               }
            }
         } else {
            int chance = chanceFor((byte) 2, ratesOf(unit.profile));
            if (!Ops.hasFlag(27, unit.stats) && randomBetween((short) 0, (short) 99) < chance) {
               Ops.assignTask(unit);
            }
            if (unit.task != null) {
               setStat(2, (byte) 0, unit.stats);
               Ops.stopTask(unit);
               releaseUnit(unit);
            } else {
               setStat(2, (byte) (Ops.statOf(2, unit.stats) + 1), unit.stats);
               Ops.seekTask(unit);
               int lost;
               if (unit.target == null) {
                  lost = 1;
               } else {
                  lost = 0;
               }
               if (lost == 0) {
                  byte waited = Ops.statOf(2, unit.stats);
                  int limit;
                  // The waiting limit depends on the target's tier: 12, 8 or 5 rounds. Any other
                  // tier gives -1, so a non-negative wait count expires the unit at once.
                  switch (tierOf(unit.target)) {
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
               if (!Ops.hasFlag(27, unit.stats)) {
                  Ops.moveUnit(unit);
               }
            }
         }
         if (unit.task != null && !Ops.hasFlag(24, unit.stats) && !Ops.hasFlag(27, unit.stats)) {
            settleUnit(unit);
         }
         // The heading, the counter and flags 25 and 27 are reset after each unit. As a result,
         // flag 27 only blocks movement within the step that set it.
         Ops.setHeading(-1, unit);
         unit.counter = 0;
         Ops.setFlag(25, false, unit.stats);
         Ops.setFlag(27, false, unit.stats);
         // Flag 26 marks the unit for removal at the end of its step.
         if (Ops.hasFlag(26, unit.stats)) {
            Ops.removeUnit(index, population);
         }
      }
      // Value 1 advances by the batch size only here. Every index in the batch is therefore an
      // offset from the same starting point.
      Ops.setValue(1, getValue(1, population) + batch, population);
   }

   /**
    * Returns the node for this id and variant from the bucket, creating and caching it on first
    * use. Children are resolved recursively on every call, and onLoaded runs even when the node
    * was cached.
    */
   public static Component loadNode(int id, byte variant, Component library) {
      // At most 9 child ids are read.
      int[] childIds = new int[9];
      int childCount = Ops.childrenOf(id, childIds, 9, library);
      Component bucket = bucketFor(id, variant, library);
      int slot = slotIndex(id);
      Component node;
      if ((node = ((Component[]) bucket.slots[1])[slot]) == null) {
         Component source = (Component) library.slots[2];
         int variantOffset = 0;
         // Only ids 105 to 219 depend on the variant. Their frames sit in blocks of 81 per variant
         // offset.
         if (id >= 105 && id <= 219) {
            variantOffset = Ops.variantOf(variant, (Component) currentNode().slots[19]);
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
         Ops.putAt(created, slot, bucket);
         Ops.setValue(5, childCount, created);
         Component[] children = new Component[getValue(5, created)];
         created.slots[3] = children;
      }
      for (int child = 0; child < childCount; child++) {
         Component childNode = loadNode(childIds[child], variant, library);
         ((Component[]) node.slots[3])[child] = childNode;
      }
      // Loading starts only for nodes that are neither loaded nor queued. In both paths, state is
      // set to 1 before the node is queued or loaded.
      if (!isLoaded(node) && !Ops.isQueued(node)) {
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
         if (forceGc) {
            Runtime.getRuntime().gc();
         }
         if (defer != 0) {
            // Deferred nodes are queued for loading later.
            Vector queue = (Vector) root.slots[4];
            target.state = 1;
            queue.addElement(target);
         } else {
            target.state = 1;
            Ops.load(target);
         }
      }
      Ops.onLoaded(id, variant, library);
      return node;
   }
}
