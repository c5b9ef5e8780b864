import javax.microedition.media.Player;

public final class CityEngine {
    public static Node rootNode;
    public static boolean placementLocked;
    public static boolean enabled = true;
    public static simcitysocieties midlet;
    public static Controller context;
    public static boolean dirty;
    public static int[] tileCounts;
    public static boolean halted;
    public static Node selectedNode;
    public static boolean paused;
    public static Node overlayNode;
    public static boolean toolbarLocked;
    public static boolean menuOpen;
    public static boolean loading;
    public static Object lock;
    public static boolean selectionDisabled;
    public static boolean restarted;
    public static boolean hideEntities;
    public static simcitysocieties activeMidlet;
    public static boolean layoutLocked;
    public static boolean frozen;
    public static boolean infoLocked;

    public static void updateLayout(boolean apply, Node card) {
        if (card.kind != 64) {
            if (frozen) {
                return;
            }
            Node created = new Node(ownerOf(card), linkedNode((Node) card.slots[6]), 16);
            card.slots[4] = created;
            Core.register((Node) card.slots[4]);
            if (!apply) {
                Core.register((Node) card.slots[1]);
                Core.setState((byte) 0, card);
                if (Core.isActive(Core.statusOf((Node) card.slots[6]))) {
                    Core.setState((byte) 2, card);
                }
            }
            return;
        }
        if (layoutLocked) {
            return;
        }
        // The card is closed and flushed before its selection, preview and markers are cleared,
        // and the owner is made visible before the view opens.
        if (Core.isActive(card) && apply) {
            Core.close(card);
            Core.flush();
            clearSelection(card);
            clearPreview(card);
            clearMarkers(card);
            Node view = viewOf(cityOf(gameRoot()));
            Node owner = ownerOf(view);
            Core.setVisible(true, owner);
            refresh(owner);
            Core.open(view);
        }
    }

    /**
     * Kind 208 forwards to slot 19, and kind 3 attaches or detaches its first entry. Other kinds
     * repaint only when the mode actually changes.
     */
    public static void setActive(boolean active, Node card) {
        short kind = card.kind;
        if (kind != 3) {
            if (kind != 208) {
                if (card.mode != (active ? 1 : 0)) {
                    card.mode = (short) (active ? 1 : 0);
                    if (card.kind == 22 && hasItems(card) && Core.shortAt(1, card) != 0) {
                        requestRepaint(true, gameRoot());
                    }
                    requestRepaint(true, gameRoot());
                }
                return;
            }
            setActive(active, (Node) card.slots[19]);
            return;
        }
        Node entry = (Node) entryAt(0, (Node) ((Node) card.slots[0]).slots[1]);
        if (active) {
            setParent(gameRoot(), entry);
        } else {
            setParent(null, entry);
        }
        card.mode = (short) (active ? 1 : 0);
    }

    // Picks a random free entry of the first group, starting at a random offset.
    private static Node pickFromFirstGroup(boolean includeCategoryTwo, Node group) {
        if (selectionDisabled) {
            return null;
        }
        // An empty group keeps offset 0, skips the loop and returns null. Otherwise the scan
        // starts at a random index from 0 to count-1 and wraps with the modulo, so every entry is
        // tried once.
        short offset = 0;
        if (((short[]) group.slots[5])[1] > 0) {
            offset = randomBetween((short) 0, (short) (((short[]) group.slots[5])[1] - 1));
        }
        for (int index = 0; index < ((short[]) group.slots[5])[1]; index++) {
            Node candidate = ((Node[][]) group.slots[4])[1][(index + offset) % ((short[]) group.slots[5])[1]];
            if (((short[]) candidate.slots[6])[0] == 0 && Core.isAvailable(candidate) && (includeCategoryTwo || 2 != categoryOf(candidate)) && Core.occupancyOf(candidate) < capacityOf(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A length of 0 draws nothing. A negative length draws from start through the count given by
     * lengthOf minus start. x advances glyph by glyph from the values in each 8-short frame
     * record.
     */
    public static void drawText(Node target, Node text, short x, short y, int start, int length, Font font) {
        Font charTable = font.charTable;
        SpriteSheet sprites = font.sprites;
        int remaining = length;
        if (length == 0) {
            return;
        }
        if (length < 0) {
            remaining = lengthOf((byte[]) text.slots[0]) - start;
        }
        int position = start;
        int first = 1;
        // remaining counts every character read, including the undrawn control characters, so a
        // skipped character still uses up the length.
        do {
            int current = position;
            position++;
            byte ch = ((byte[]) text.slots[0])[current];
            // Line breaks and control characters are not drawn
            if (ch != 10 && ch != 13 && ch != 31 && ch != 29) {
                int glyph = Core.glyphIndex(ch, charTable);
                // Glyph 255 has no entry in the character table; it is skipped without moving x.
                if (glyph != 255) {
                    short drawX = x;
                    short[] frames = sprites.frames;
                    int base = glyph << 3;
                    // Only the first drawn glyph is pulled left by its entry 4, which cancels that
                    // offset, so the text starts exactly at x. With offset 2, entry 6 = 5 and x =
                    // 10, it draws at 8 and the next glyph starts at 15. Later glyphs draw at x
                    // and advance by entry 6 plus entry 4.
                    if (first != 0) {
                        drawX = (short) (x - frames[base + 4]);
                    }
                    Core.drawFrame(glyph, target, drawX, y, frames[base + 6], frames[base + 7], false, false, sprites);
                    x = (short) (drawX + frames[base + 6] + frames[base + 4]);
                    first = 0;
                }
            }
        } while (--remaining != 0);
    }

    private static Node createLabel(int index, Node source) {
        if (source.kind != 74) {
            return null;
        }
        Node label = new Node(78);
        copyText((Node) entryAt(index, (Node) source.slots[4]), label);
        // 37 is '%', the placeholder that receives the inserted text
        int position = findChar((byte) 37, 0, label);
        Node insert;
        if (Core.hasLevel(cityOf(gameRoot()))) {
            // The inserted text depends on the city level: level 2 uses entry 29. A city without a
            // level uses entry 47.
            insert = (Node) entryAt(23 + Core.levelOf(cityOf(gameRoot())) * 3, (Node) source.slots[4]);
        } else {
            insert = (Node) entryAt(47, (Node) source.slots[4]);
        }
        insertText(position, insert, 1, label);
        return label;
    }

    public static void release(Node node) {
        if (node.kind != 66) {
            // Unlinking and closing happen under the system node lock, so the player is never
            // closed while still reachable from that list.
            synchronized (systemNode()) {
                Core.unlink(node, (Node) systemNode().slots[0]);
                ((Player) node.slots[2]).close();
                node.slots[2] = null;
            }
            Runtime.getRuntime().gc();
            return;
        }
        // A kind 66 record is written back only when its low flag byte is set. The checksum covers
        // the bytes after the header up to the length at int 2, and int 1 is zeroed before the
        // checksum is set.
        if ((byte) node.flags != 0) {
            int sum = (int) checksum((byte[]) node.slots[1], headerSize(), intAt(2, node) - headerSize());
            Core.setIntAt(1, 0, node);
            setChecksum(sum, node);
            writeRecord((Node) node.slots[3], (byte[]) node.slots[1], intAt(2, node), true);
        }
        node.slots[1] = null;
        node.slots[3] = null;
    }

    public static Node pickFromSecondGroup(Node group) {
        if (selectionDisabled) {
            return null;
        }
        Node found = null;
        short offset = 0;
        if (((short[]) group.slots[5])[2] > 0) {
            offset = randomBetween((short) 0, (short) (((short[]) group.slots[5])[2] - 1));
        }
        for (int index = 0; index < ((short[]) group.slots[5])[2] && found == null; index++) {
            Node candidate = ((Node[][]) group.slots[4])[2][(index + offset) % ((short[]) group.slots[5])[2]];
            int hasRoom;
            if (Core.isAvailable(candidate)) {
                if (capacityOf(candidate) > Core.occupancyOf(candidate)) {
                    hasRoom = 1;
                } else {
                    hasRoom = 0;
                }
            } else {
                hasRoom = 0;
            }
            if (hasRoom != 0) {
                found = candidate;
            }
        }
        // Only the chosen candidate has its counter 1 bumped; a failed search changes nothing.
        if (found != null) {
            setCounter(1, Core.counterAt(1, found) + 1, found);
        }
        return found;
    }

    /**
     * Events are accepted only while the app is neither suspended nor exiting, but type 4 always
     * gets past that gate. Once the app is destroyed, every later event is dropped.
     */
    public static void queueEvent(int value, int type, simcitysocieties app) {
        if (!app.suspended && !app.exiting || type == 4) {
            if (app.destroyed) {
                return;
            }
            switch (type) {
                case 0:
                case 1:
                    // A pending key flag is consumed by the next type 0 or 1 event. A type 1
                    // arriving while lastEventType is non-zero is then swallowed: only
                    // lastEventType is updated and nothing is queued.
                    if (app.keyPending) {
                        app.keyPending = false;
                        if (type == 1 && app.lastEventType != 0) {
                            app.lastEventType = type;
                            return;
                        }
                    }
                    break;
                case 2:
                    app.suspended = true;
                    // Type 2 suspends the app, snapshots and saves state, makes sure rootNode slot
                    // 3 exists, then empties the queue by resetting eventCount before the suspend
                    // event itself is queued.
                    app.savedState = snapshot(systemNode());
                    Core.saveState(systemNode());
                    if ((Node) rootNode.slots[3] == null) {
                        Node root = rootNode;
                        Node created = new Node(15);
                        root.slots[3] = created;
                    }
                    synchronized (app.eventQueue) {
                        app.eventCount = 0;
                        break;
                    }
                case 4:
                    Core.setRunning(false, systemNode());
                    app.destroyed = true;
                    break;
                default:
                    break;
            }
            // Caps differ by type so input cannot fill the queue. Type 0 is refused at 5 entries,
            // other ordinary events at 6, and types 2 and 4 at 8, so eventQueue must hold at least
            // 8 entries.
            int accept = 1;
            synchronized (app.eventQueue) {
                switch (type) {
                    case 0:
                        if (app.eventCount >= 5) {
                            accept = 0;
                        }
                        break;
                    case 2:
                    case 4:
                        if (app.eventCount >= 8) {
                            accept = 0;
                        }
                        break;
                    default:
                        if (app.eventCount >= 6) {
                            accept = 0;
                        }
                        break;
                }
            }
            // A refused event is dropped and leaves lastEventType unchanged. The mask keeps a
            // negative value from sign-extending over the type bits: value -1 with type 2 packs to
            // 0x00000002FFFFFFFF.
            if (accept != 0) {
                app.lastEventType = type;
                // Value in the low 32 bits, event type above it
                app.eventQueue[app.eventCount++] = value & 0xffffffffL | (long) type << 32;
            }
            return;
        }
    }

    public static void reveal(boolean visible, int option, Node node) {
        short kind = node.kind;
        if (kind != 231) {
            if (kind != 179) {
                Core.display(visible, option, node);
                return;
            }
            if (visible) {
                sendCommand((byte) 9, (Node) node.slots[1]);
            }
            Core.display(visible, option, node);
            return;
        }
        Core.display(visible, option, node);
        if (visible && (byte) node.phase >= 0 && (byte) node.phase <= 8) {
            setActive(false, (Node) node.slots[2]);
            Core.setIntAt(1, 1000, (Node) node.slots[3]);
            Core.bindTarget((Node) node.slots[2], 0, (Node) node.slots[3]);
            startAnimation((Node) node.slots[3]);
        }
    }

    /**
     * Fills the four child areas in slot 2. The title strip is 22 high and inset 12 on each side
     * when flags are set; the button is 44 by 16, centred on the bottom edge, when mode is set.
     * Absent parts get zero size.
     */
    public static void layoutPanels(Node panel) {
        Node frame = (Node) panel.slots[1];
        short width = innerWidth(frame);
        short height = Core.heightOf(frame);
        int titleX = 0;
        short titleWidth = 0;
        int titleHeight = 0;
        if (panel.flags != 0) {
            Core.setGeometry(Core.widthOf(frame), innerHeight(frame), frame);
            titleX = 12;
            titleWidth = (short) (width - 24);
            titleHeight = 22;
        }
        int buttonWidth = 0;
        int buttonHeight = 0;
        short buttonX = 0;
        short buttonY = 0;
        if (panel.mode != 0) {
            buttonWidth = 44;
            buttonHeight = 16;
            buttonX = (short) ((width - 44) / 2);
            buttonY = (short) (height - 16);
        }
        // Content starts halfway down the title strip and loses half of the title and button
        // heights. For height 100 with both parts present, contentY is 11 and contentHeight is 81.
        // Children 2 and 3 share the same bounds.
        short contentY = (short) (titleHeight / 2);
        short contentHeight = (short) (height - (titleHeight + buttonHeight) / 2);
        setBounds((short) titleX, (short) 0, titleWidth, (short) titleHeight, ((Node[]) panel.slots[2])[0]);
        setBounds(buttonX, buttonY, (short) buttonWidth, (short) buttonHeight, ((Node[]) panel.slots[2])[1]);
        setBounds((short) 0, contentY, width, contentHeight, ((Node[]) panel.slots[2])[2]);
        setBounds((short) 0, contentY, width, contentHeight, ((Node[]) panel.slots[2])[3]);
    }

    public static void drawTile(Node target, int column, int row, int offsetX, int offsetY, Node map) {
        // Isometric projection of the tile position
        int screenX = column * 16 - row * 7 - offsetX;
        // Each column step moves 16 right and 4 down; each row step moves 7 left and 14 down.
        // Column 2, row 1 with zero offsets lands at (25, 22).
        int screenY = column * 4 + row * 14 - offsetY;
        byte tile = tileAt(column, row, (Node) map.slots[6]);
        int group;
        switch (Core.tileGroup(tile)) {
            case 0:
                group = 0;
                break;
            case 1:
                group = 1;
                break;
            case 2:
                group = 2;
                break;
            case 3:
                group = 3;
                break;
            case 4:
                group = 4;
                break;
            default:
                group = 6;
                break;
        }
        // The group number doubles as the sprite-sheet index. The frame is the tile code minus the
        // group's base code, so group 2 placeholders are drawn as frame 0.
        int sheetIndex = group;
        int frame;
        if (group == 0) {
            frame = tile - 0;
        } else if (2 == group) {
            byte base;
            if (Core.isPlaceholder(tile)) {
                base = 28;
            } else {
                base = tile;
            }
            frame = base - 28;
        } else if (4 == group) {
            frame = tile - 43;
        } else if (1 == group) {
            frame = tile - 30;
        } else if (3 == group) {
            frame = tile - 31;
        } else {
            frame = -1;
        }
        // Tiles outside groups 0 to 4 get frame -1 and are not drawn at all.
        if (-1 != frame) {
            Core.drawFrame(frame, target, (short) screenX, (short) screenY, (short) 0, (short) 0, false, false, (SpriteSheet) ((Asset[]) map.slots[4])[sheetIndex]);
        }
    }

    /**
     * top is 101 minus the bubble height, and overflow is height minus text height minus 101. A
     * small overflow of 5 or less only shifts the bubble by half of it.
     */
    private static void updateBubble(Node panel) {
        if (infoLocked) {
            return;
        }
        Node label = (Node) panel.slots[12];
        SpriteSheet sheet = (SpriteSheet) (Asset) label.slots[5];
        Node bubble = (Node) panel.slots[31];
        Node animation = (Node) panel.slots[30];
        short[] keyframes = (short[]) panel.slots[36];
        short textHeight = Core.textHeight(textAt(0, label), sheet);
        short height = Core.heightOf(bubble);
        int overflow = height - textHeight - 101;
        short width = Core.widthOf(bubble);
        short top = (short) (101 - height);
        Core.stopAnimation(animation);
        // Text taller than the bubble scrolls down and back
        if (overflow > 5) {
            Core.setGeometry(width, top, bubble);
            // Example: overflow 8 gives distance 10 and duration 3000. The bubble holds at 0 until
            // 500, reaches 10 at 1500, holds until 2000 and returns to 0 at 3000. Times are stored
            // as shorts, so duration must stay within 32767, meaning distance up to 158.
            int distance = overflow + 2;
            int duration = distance * 200 + 1000;
            int[] origin = new int[2];
            origin[0] = 0;
            origin[1] = 0;
            int[] scrolled = new int[2];
            scrolled[0] = 0;
            scrolled[1] = distance;
            int[] end = new int[2];
            end[0] = 0;
            end[1] = 0;
            setKeyframe(0, (short) 0, origin, keyframes);
            setKeyframe(1, (short) 500, origin, keyframes);
            setKeyframe(2, (short) (duration / 2), scrolled, keyframes);
            setKeyframe(3, (short) (duration / 2 + 500), scrolled, keyframes);
            setKeyframe(4, (short) duration, end, keyframes);
            keyframes[5] = (short) duration;
            startAnimation(animation);
            return;
        }
        Core.setGeometry(width, (short) (overflow / 2 + top), bubble);
    }

    public static void openDialog(Node dialog) {
        Core.prepare(dialog);
        clearChildren((Node) dialog.slots[7]);
        Node pool = (Node) gameRoot().slots[15];
        Node entry = Core.acquire(142, pool);
        Node texts = (Node) entry.slots[1];
        Node title = (Node) entryAt(intAt(10, dialog), texts);
        dialog.slots[8] = title;
        Node body = (Node) entryAt(intAt(7, dialog), texts);
        bindText((Node) dialog.slots[7], body, true, (Node) dialog.slots[9]);
        returnToPool(entry, pool);
    }

    public static void detachAll(Node node) {
        if ((Node) node.slots[7] != null) {
            Core.setOwner(null, (Node) node.slots[7]);
            node.slots[7] = null;
        }
        if ((Node) node.slots[6] != null) {
            setParent(null, (Node) node.slots[6]);
            node.slots[6] = null;
        }
        if ((Node) node.slots[5] != null) {
            for (int index = 0; index < countAt(1, (Node) node.slots[5]); index++) {
                setParent(null, Core.childAt(index, (Node) node.slots[5]));
            }
            setField(1, 0, (Node) node.slots[5]);
            node.slots[5] = null;
        }
    }

    public static void showBuildingInfo(short building, Node panel) {
        if (infoLocked) {
            return;
        }
        Node economy = economyOf(cityOf(gameRoot()));
        if (Core.hasFlag(building, (byte) 1, economy) && isUnlocked(building, economy)) {
            showUnlockedIcon((byte) styleOf(building, economy), panel);
        } else {
            showLockedIcon(styleOf(building, economy), panel);
        }
        setTitle(building, panel);
        int row = 0;
        // Stat ids 7 to 11 are read, and only non-zero values take rows, packed from the top. Rows
        // left before 3 are filled with blank stat 6; if stats 1 and 4 are the only non-zero ones,
        // rows 0 and 1 show them and row 2 is blank.
        for (int stat = 0; stat < 5; stat++) {
            int value = statOf(building, 7 + (byte) stat, economy);
            if (value != 0) {
                setStatRow(row++, (byte) stat, value, panel);
            }
        }
        for (; row < 3; row++) {
            setStatRow(row, (byte) 6, 0, panel);
        }
        relayout((Node) panel.slots[28]);
    }

    public static void disposeNode(Node node) {
        short kind = node.kind;
        if (kind != 11) {
            if (kind != 222) {
                if (kind != 52) {
                    if ((Node) node.slots[2] != null) {
                        destroy((Node) node.slots[2]);
                        node.slots[2] = null;
                    }
                    Core.setIntAt(1, 0, node);
                    return;
                }
                if ((Node) node.slots[2] != null) {
                    destroy((Node) node.slots[2]);
                    node.slots[2] = null;
                }
                Core.setIntAt(1, 0, node);
                return;
            }
            destroy((Node) node.slots[1]);
            Core.setIntAt(0, -101, node);
            return;
        }
        for (int index = 0; index < intAt(0, node); index++) {
            disposeNode(((Node[]) node.slots[1])[index]);
        }
    }

    private static void closePanel(Node panel) {
        Node header = (Node) panel.slots[4];
        header.slots[0] = null;
        header.slots[2] = null;
        Node footer = (Node) panel.slots[3];
        footer.slots[0] = null;
        footer.slots[2] = null;
        if ((Node) panel.slots[7] != null) {
            setParent(null, (Node) panel.slots[7]);
        }
        Node pool = (Node) gameRoot().slots[15];
        returnToPool((Node) panel.slots[2], pool);
        panel.slots[2] = null;
        panel.slots[7] = null;
        panel.mode = 0;
    }

    public static void resolveTarget(Node cursor) {
        Node map = (Node) cursor.slots[1];
        Node found = Core.nodeAt(intAt(0, cursor), intAt(1, cursor), map);
        cursor.slots[2] = found;
        int removed;
        // A target that is removed or hidden is treated as no target.
        if ((Node) cursor.slots[2] != null && isRemoved((Node) cursor.slots[2])) {
            removed = 1;
        } else {
            removed = 0;
        }
        if (removed != 0 || (Node) cursor.slots[2] != null && isHidden((Node) cursor.slots[2])) {
            cursor.slots[2] = null;
        }
    }

    public static void disposeView(Node view) {
        if ((Node) view.slots[5] != null) {
            Core.cancel((Node) view.slots[5]);
        }
        if ((Node) view.slots[6] != null) {
            setParent(null, (Node) view.slots[6]);
            view.slots[6] = null;
        }
        Node root = gameRoot();
        for (int index = 0; index < intAt(0, view); index++) {
            destroy(((Node[]) view.slots[2])[index]);
        }
        if ((Node) view.slots[4] != null) {
            returnToPool((Node) view.slots[3], (Node) root.slots[15]);
            view.slots[3] = null;
            view.slots[4] = null;
        }
    }

    public static int countItems(Node node) {
        short kind = node.kind;
        if (kind != 203) {
            if (kind != 25) {
                if (kind != 192) {
                    int count;
                    if (Core.isGroup(node)) {
                        Node profile = profileOf(sessionNode());
                        int amount;
                        if (selectionDisabled) {
                            amount = 0;
                        } else {
                            Node economy = economyOf(cityOf(gameRoot()));
                            amount = Core.amountOf(Core.shortAt(0, profile), economy);
                        }
                        count = amount;
                    } else if (isStack(node)) {
                        count = Core.countOf((Node) node.slots[2]);
                    } else {
                        count = 1;
                    }
                    return count;
                }
                return 1 + intAt(0, node);
            }
            return intAt(1, node);
        }
        // Kind 203 counts 8 of its own plus the recursive count of each child. A group reads its
        // amount from the economy, or 0 while selection is disabled.
        int total = 8;
        for (int index = 0; index < intAt(0, node); index++) {
            total += countItems(((Node[]) node.slots[2])[index]);
        }
        return total;
    }

    public static void placeCursor(boolean snap, Node view) {
        if (placementLocked) {
            return;
        }
        int column = columnOf((Node) view.slots[18]) - 23;
        int row = rowOf((Node) view.slots[18]) - 13;
        int offsetX = -2;
        int offsetY = -17;
        Node target = (Node) view.slots[18];
        if (Core.hasCount(target) && (Core.countOf((Node) target.slots[2]) & 1) == 0) {
            offsetX = 0;
            offsetY = -15;
        }
        Node cursor = (Node) view.slots[17];
        Core.moveTo(column, row, 1, snap, cursor);
        Core.setGeometry((short) (projectX(column, row) - Core.anchorX(cursor) + offsetX), (short) (Core.projectY(column, row) - Core.anchorY(cursor) + offsetY), (Node) view.slots[14]);
        requestRepaint(true, gameRoot());
    }

    /**
     * The list in city slot 7 is drawn first, so it lies beneath the entities. The selected entity
     * is left out only while its state is 1.
     */
    public static void drawAll(Node target, Node view) {
        Node city = (Node) view.slots[6];
        Node first;
        if (hideEntities) {
            first = null;
        } else {
            first = (Node) ((Node) city.slots[7]).slots[0];
        }
        for (Node entity = first; entity != null; entity = (Node) entity.slots[0]) {
            drawEntity(target, entity, view);
        }
        Node entity = firstEntity(city);
        Node selected = Core.entityOf(selectionOf(city));
        for (; entity != null; entity = (Node) entity.slots[0]) {
            if (entity == selected) {
                int skip;
                if (stateOf(entity) == 1) {
                    skip = 1;
                } else {
                    skip = 0;
                }
                if (skip != 0) {
                    continue;
                }
            }
            drawEntity(target, entity, view);
        }
    }

    /**
     * Detection runs only while the stored language is 0, and its result is stored so later calls
     * skip it. "menu" maps to 2 and an unlisted code maps to 1.
     */
    public static byte detectLanguage(Node resource) {
        Node root = gameRoot();
        byte[] data = (byte[]) resource.slots[0];
        if ((byte) Core.shortAt(10, root) == 0) {
            String locale = new String(Core.readField(data, 5, midlet));
            byte detected;
            if (locale.equals("menu")) {
                detected = 2;
            } else {
                String lower = locale.toLowerCase();
                // Each code takes three characters in the list
                int indexOf = new String("en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc-ru").indexOf(lower);
                if (indexOf == -1) {
                    detected = 1;
                } else {
                    // Codes sit every three characters, so "fr" at index 6 yields 3 + 2 = 5.
                    detected = (byte) (3 + indexOf / 3);
                }
            }
            storeShort(10, (short) detected, root);
        }
        // Language 1, or any language the resource has no index for, falls back to 2.
        byte language = (byte) Core.shortAt(10, root);
        byte result = language;
        if (language != 1) {
            int supported;
            if (Core.languageIndex(language, resource) != -1) {
                supported = 1;
            } else {
                supported = 0;
            }
            if (supported != 0) {
                return result;
            }
        }
        result = 2;
        return result;
    }

    public static void selectOption(int option, Node menu) {
        Node panel = parentPanel(menu);
        Node list = (Node) panel.slots[12];
        setSelection(((Node[]) panel.slots[13])[option], intAt(0, list), list);
        startAnimation((Node) panel.slots[14]);
        Core.setIntAt(1, 300, (Node) menu.slots[4]);
        Core.bindTarget((Node) menu.slots[2], 0, (Node) menu.slots[4]);
        startAnimation((Node) menu.slots[4]);
        Core.setIntAt(2, option, menu);
        Core.setShortAt(0, (short) 1, menu);
    }

    public static void setToolbarActive(boolean active, Node screen) {
        if (toolbarLocked) {
            return;
        }
        Node toolbar = (Node) screen.slots[14];
        setActive(active, (Node) toolbar.slots[15]);
        updateToolbar(toolbar);
        Node sameToolbar = (Node) screen.slots[14];
        int hidden;
        if (!active) {
            hidden = 1;
        } else {
            hidden = 0;
        }
        storeShort(7, (short) hidden, sameToolbar);
        redraw((Node) screen.slots[14]);
        Node linked = linkedNode((Node) screen.slots[15]);
        boolean showExtra;
        if (!active && Core.isActive(Core.statusOf(cityOf(gameRoot()))) && !Core.isGroup(linked)) {
            showExtra = true;
        } else {
            showExtra = false;
        }
        setActive(showExtra, (Node) screen.slots[20]);
    }

    /**
     * Returns false when frozen or not running. Funds of rate (int 5) times ticks are added even
     * when magic skips the progress step.
     */
    private static boolean advanceTime(int ticks, boolean magic, Node player) {
        if (frozen) {
            return false;
        }
        if (Core.isRunning(player)) {
            Core.setIntAt(4, intAt(4, player) + ticks, player);
            if (!magic) {
                Node progress = (Node) player.slots[4];
                if (progress.kind != 16) {
                    Core.progress(ticks, progress);
                } else {
                    Core.progressBuilding(ticks, progress);
                }
            }
            Core.markDirty(profileOf((Node) player.slots[2]));
            addFunds(intAt(5, player) * ticks, ownerOf(player));
            // Every 4000 units complete one cycle
            if (intAt(4, player) >= 4000) {
                // Example: 3900 plus 250 ticks gives 4150, which drops to 150 with one cycle
                // reported. Only one cycle fires per call, so any remainder still at 4000 or more
                // fires on the next call.
                Core.setIntAt(4, intAt(4, player) - 4000, player);
                onCycleComplete(player);
                return true;
            }
        }
        return false;
    }
}
