public final class CityEngine {
    public static Component context;
    public static boolean overviewLocked;
    public static boolean active = true;
    public static simcitysocieties midlet;
    public static Renderer renderer;
    public static int[] table;
    public static boolean started;
    public static Component current;
    public static boolean initialized;
    public static Component selection;
    public static boolean releaseLocked;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;
    public static Object lock;
    public static boolean paused;
    public static boolean redrawNeeded;
    public static boolean bordersFrozen;
    public static boolean interrupted;
    public static boolean debugMode;
    public static boolean infoFrozen;

    /**
     * Types 31, 52 and all others enable the panel when the status in slot 1 is operational, then
     * set state 3. Type 222 instead clears its status, disables itself and sets state 3000.
     */
    public static void completeBuilding(Component building) {
        short type = building.type;
        if (type != 31) {
            if (type != 222) {
                if (type != 52) {
                    Component target = (Component) building.slots[2];
                    Engine.setEnabled(isOperational(Engine.getStatus((Component) building.slots[1])), target);
                    Engine.setAttribute(1, 3, building);
                    return;
                }
                Component target = (Component) building.slots[2];
                Engine.setEnabled(isOperational(Engine.getStatus((Component) building.slots[1])), target);
                Engine.setAttribute(1, 3, building);
                int frame = 0;
                int iconIndex;
                // Values 0 to 2 choose the icon and first frame. Any other value uses icon 0 and
                // frame 0.
                switch ((byte) building.value) {
                    case 0:
                        iconIndex = 57;
                        frame = 17;
                        break;
                    case 1:
                        iconIndex = 59;
                        frame = 20;
                        break;
                    case 2:
                        iconIndex = 58;
                        frame = 19;
                        break;
                    default:
                        iconIndex = 0;
                        break;
                }
                Component panel = (Component) building.slots[2];
                Component items = (Component) panel.slots[10];
                Component first = (Component) getItem(55, items);
                Component second = (Component) getItem(56, items);
                Engine.setFrame((byte) frame, first);
                Engine.setFrame((byte) 18, second);
                Component style = new Component(191);
                Engine.applyStyle((Component) panel.slots[13], style);
                Component icon = (Component) getItem(iconIndex, (Component) panel.slots[10]);
                Component view = (Component) panel.slots[15];
                setImage(new Component(icon, 78), view);
                refresh((Component) panel.slots[12]);
                return;
            }
            Engine.clearStatus((Component) building.slots[1]);
            Engine.setEnabled(false, building);
            Engine.setAttribute(1, 3000, building);
            resetAnimation(building);
            updateBuilding(building);
            return;
        }
        Component target = (Component) building.slots[2];
        Engine.setEnabled(isOperational(Engine.getStatus((Component) building.slots[1])), target);
        Engine.setAttribute(1, 3, building);
        Engine.notifyComplete(building);
    }

    private static boolean drawBuilding(Component canvas, Component building, int screenX, int screenY, Component layer) {
        short spriteIndex = Engine.getSpriteIndex(building);
        int x = screenX - 81;
        int y = screenY - 231;
        int isGround;
        if (getCategory(building) == 0) {
            isGround = 1;
        } else {
            isGround = 0;
        }
        // Only buildings whose category is not 0 get construction tiles while under construction.
        // They return true without drawing the building image.
        if (isGround == 0 && isUnderConstruction(building)) {
            // Cover the whole footprint with construction tiles
            int footprint = Engine.getFootprint(building);
            Sprite sprite = (Sprite) layer.slots[0];
            for (int row = 0; row < footprint; row++) {
                for (int column = 0; column < footprint; column++) {
                    // Here + binds tighter than &, so the frame is (column * 7 + row * 11) & 3,
                    // which is always 0..3. Column 1, row 1 gives 18 & 3 = 2. Each column shifts a
                    // tile 16 left and 4 up; each row shifts it 7 right and 14 up.
                    Engine.drawSprite(column * 7 + row * 11 & 3, canvas, (short) (x - (column * 16 - row * 7)), (short) (y - (column * 4 + row * 14)),
                            (short) 0, (short) 0, false, false, sprite);
                }
            }
            return true;
        }
        resetClip(canvas);
        if (getCategory(building) != 1 || !isUnderConstruction(building)) {
            int left;
            // The split point is x + 90, clamped at 0. Category 1 keeps the part to the right of
            // it and every other category keeps the part to the left, within the 176-wide,
            // 208-high area. With x = 50, category 1 clips from 140 with width 36 and the others
            // from 0 with width 140.
            if ((left = x + 90) < 0) {
                left = 0;
            }
            int clipLeft = left;
            short clipX;
            short clipY;
            short clipWidth;
            if (getCategory(building) == 1) {
                clipX = (short) clipLeft;
                clipY = 0;
                int width;
                // When the split point is past 176, the category 1 width becomes 0.
                if ((width = 176 - clipLeft) < 0) {
                    width = 0;
                }
                clipWidth = (short) width;
            } else {
                clipX = 0;
                clipY = 0;
                int width = 176;
                if (clipLeft < 176) {
                    width = clipLeft;
                }
                clipWidth = (short) width;
            }
            // Intersect the clip with the viewport
            Component viewport = (Component) layer.slots[7];
            short viewX = Engine.getX(viewport);
            short viewY = getY(viewport);
            int viewRight = viewX + getWidth(viewport);
            int clipRight = clipX + clipWidth;
            int viewBottom = viewY + Engine.getHeight(viewport);
            int clipBottom = 208;
            // Each edge is only ever tightened, so the result is the intersection of the split
            // clip and the viewport.
            if (viewX > clipX) {
                clipX = viewX;
            }
            if (viewY > 0) {
                clipY = viewY;
            }
            if (viewRight < clipRight) {
                clipRight = viewRight;
            }
            if (viewBottom < 208) {
                clipBottom = viewBottom;
            }
            setClip(clipX, clipY, (short) (clipRight - clipX), (short) (clipBottom - clipY), canvas);
        }
        boolean drawn = Engine.drawImage(canvas, ((Sprite[]) layer.slots[2])[spriteIndex], x, y, layer);
        Component viewport = (Component) layer.slots[7];
        // Sets the clip back to the viewport after the partial clip used for this building.
        setClip(Engine.getX(viewport), getY(viewport), getWidth(viewport), Engine.getHeight(viewport), canvas);
        resetClip(canvas);
        return drawn;
    }

    /**
     * Checks the tiles just outside a size-by-size footprint that extends toward smaller
     * coordinates from (column, row): rows row + 1 and row - size, and columns column + 1 and
     * column - size. The diagonal corners are not checked. For example, size 2 at (10, 5) checks y
     * 6 and 3 for x 10 and 9, then x 11 and 8 for y 5 and 4.
     */
    public static void refreshBorderTiles(int column, int row, int size, Component map) {
        if (bordersFrozen) {
            return;
        }
        for (int offset = 0; offset < size; offset++) {
            int x = column - offset;
            int y = row + 1;
            boolean wanted = shouldHaveBorder(x, y, map);
            boolean present = Engine.hasBorder(x, y, map);
            if (wanted && !present) {
                Engine.placeTile((byte) 3, x, y, true, map);
                // Recursion happens only when a tile changes, and it rechecks that tile's own
                // border with size 1. It ends only if placeTile and removeTile make hasBorder
                // agree with shouldHaveBorder.
                refreshBorderTiles(x, y, 1, map);
            } else if (!wanted && present) {
                removeTile((Component) map.slots[6], x, y);
                refreshBorderTiles(x, y, 1, map);
            }
            int otherX = column - offset;
            int otherY = row - size;
            boolean otherWanted = shouldHaveBorder(otherX, otherY, map);
            boolean otherPresent = Engine.hasBorder(otherX, otherY, map);
            if (otherWanted && !otherPresent) {
                Engine.placeTile((byte) 3, otherX, otherY, true, map);
                refreshBorderTiles(otherX, otherY, 1, map);
            } else if (!otherWanted && otherPresent) {
                removeTile((Component) map.slots[6], otherX, otherY);
                refreshBorderTiles(otherX, otherY, 1, map);
            }
        }
        for (int offset = 0; offset < size; offset++) {
            int x = column + 1;
            int y = row - offset;
            boolean wanted = shouldHaveBorder(x, y, map);
            boolean present = Engine.hasBorder(x, y, map);
            if (wanted && !present) {
                Engine.placeTile((byte) 3, x, y, true, map);
                refreshBorderTiles(x, y, 1, map);
            } else if (!wanted && present) {
                removeTile((Component) map.slots[6], x, y);
                refreshBorderTiles(x, y, 1, map);
            }
            int otherX = column - size;
            int otherY = row - offset;
            boolean otherWanted = shouldHaveBorder(otherX, otherY, map);
            boolean otherPresent = Engine.hasBorder(otherX, otherY, map);
            if (otherWanted && !otherPresent) {
                Engine.placeTile((byte) 3, otherX, otherY, true, map);
                refreshBorderTiles(otherX, otherY, 1, map);
            } else if (!otherWanted && otherPresent) {
                removeTile((Component) map.slots[6], otherX, otherY);
                refreshBorderTiles(otherX, otherY, 1, map);
            }
        }
    }

    public static void buildAboutText(Component screen) {
        Component text = new Component(78);
        append((Component) getItem(4, (Component) screen.slots[4]), text);
        append((Component) getItem(5, (Component) screen.slots[4]), text);
        append(Engine.fromString(" "), text);
        Component dot = new Component(Engine.fromString("."), 78);
        Component version = new Component((byte) 1, 78);
        // The same dot component is appended twice.
        append(dot, version);
        append(new Component((byte) 11, 78), version);
        append(dot, version);
        append(new Component((short) 84), version);
        Component expected = new Component(version, 78);
        Component key = Engine.fromString("MIDlet-Version");
        String property = "NULL";
        // A NullPointerException from a missing context or slot leaves "NULL", and a null property
        // becomes "NULL" as well. Either way, the comparison below always has text.
        try {
            property = ((simcitysocieties) context.slots[5]).getAppProperty(toJavaString(key));
        } catch (NullPointerException ignored) {}
        if (property == null) {
            property = "NULL";
        }
        // Mark the version when it differs from the one in the descriptor
        if (!Engine.equalsText(expected, new Component(Engine.fromString(property), 78))) {
            append(Engine.fromString("-Error"), expected);
        }
        append(expected, text);
        append(charText((byte) 13), text);
        append(charText((byte) 13), text);
        append((Component) getItem(6, (Component) screen.slots[4]), text);
        append((Component) getItem(7, (Component) screen.slots[4]), text);
        setText((Component) screen.slots[7], text, true, (Component) screen.slots[8]);
    }

    public static void showBuildingInfo(short buildingType, Component panel) {
        if (infoFrozen) {
            return;
        }
        Component city = getCity(getGame());
        Component player = getPlayer(city);
        Component catalog = getCatalog(city);
        Engine.clearList((Component) panel.slots[21]);
        selectBuilding(buildingType, panel);
        Engine.setTitle(getName(getProfile(player)), panel);
        // Unavailable buildings get message 25 when catalog value 4 is positive, otherwise 26.
        // Unaffordable ones get 24. Only available, affordable ones show their full description.
        if (!Engine.isAvailable(player)) {
            if ((byte) getCatalogValue(buildingType, 4, catalog) > 0) {
                Engine.setDescription(new Component((Component) panel.slots[25], 78), panel);
            } else {
                Engine.setDescription(new Component((Component) panel.slots[26], 78), panel);
            }
        } else if (!Engine.isAffordable(player)) {
            Engine.setDescription(new Component((Component) panel.slots[24], 78), panel);
        } else {
            setDetailText(new Component(getDescription(buildingType, catalog), 78), panel);
        }
        byte kind = (byte) getCatalogValue(buildingType, 0, catalog);
        Engine.setIndicator(getCatalogValue(buildingType, 5, catalog), panel);
        // Kinds other than 0, 1 and 2 leave the icon as it was.
        switch (kind) {
            case 0:
                setIcon(9, (Component) panel.slots[14]);
                return;
            case 1:
                setIcon(12, (Component) panel.slots[14]);
                break;
            case 2:
                setIcon(11, (Component) panel.slots[14]);
                return;
            default:
                break;
        }
    }

    public static void layoutList(Component list, int spacing, int top, boolean animate) {
        Component content = getSection(0, list);
        Component footer = getSection(1, list);
        Component leftArrow = getSection(0, footer);
        Component rightArrow = getSection(1, footer);
        short listWidth = getWidth(list);
        short listHeight = Engine.getHeight(list);
        short arrowHeight = Engine.getHeight(rightArrow);
        short footerHeight = Engine.getHeight(footer);
        short itemWidth = getWidth(Engine.getChild(0, list));
        int available = listHeight - top - footerHeight;
        list.slots[7] = leftArrow;
        list.slots[8] = rightArrow;
        list.slots[9] = content;
        int visibleCount = 0;
        // Hidden items still get positioned below. Only items with property 5 set count toward
        // deciding whether the list overflows.
        for (int index = 0; index < getCount(1, list); index++) {
            if (Engine.getProperty(5, Engine.getChild(index, list)) != 0) {
                visibleCount++;
            }
        }
        // Every row is assumed to be as tall as child 0. The list needs at least one child, and
        // rowHeight must not be 0, because it is used as a divisor.
        int rowHeight = Engine.getHeight(Engine.getChild(0, list)) + spacing;
        int overflow;
        // Example: height 200, top 20 and footer 16 leave 164. A rowHeight of 30 fits 5 whole
        // rows, so 6 visible items overflow and the area shrinks to 150.
        if (available / rowHeight < visibleCount) {
            overflow = 1;
        } else {
            overflow = 0;
        }
        // Centres the arrows in a 16-pixel band.
        int arrowOffset = (16 - arrowHeight) / 2;
        if (overflow != 0) {
            // Snap the visible area to whole rows and make room for the arrows
            available = rowHeight * (available / rowHeight);
            Engine.setPosition(Engine.getX(footer), (short) (listHeight - footerHeight - arrowOffset), footer);
        }
        // Subtracting spacing drops the gap after the last row.
        setSize(itemWidth, (short) (available - spacing), content);
        Engine.setPosition((short) ((listWidth - itemWidth) / 2), (short) top, content);
        int itemY = 0;
        int count = getCount(1, list);
        for (int index = 0; index < count; index++) {
            Component item = Engine.getChild(index, list);
            Engine.setPosition((short) 0, (short) itemY, item);
            addItem(content, item);
            itemY += rowHeight;
        }
        refresh(list);
    }

    /**
     * Policy values 1, 8, 9 and 10 adjust the stat with the same number, by an amount symmetric in
     * step from -3 to 3. Step 0, or a step out of range, still calls adjustStat with 0. Value 12
     * toggles option 1 regardless of step, and other values do nothing.
     */
    private static void applyPolicyEffect(Component policy) {
        switch ((byte) policy.value) {
            case 1:
                {
                    int amount = 0;
                    switch ((byte) policy.step) {
                        case -3:
                            amount = -40;
                            break;
                        case -2:
                            amount = -25;
                            break;
                        case -1:
                            amount = -15;
                            break;
                        case 1:
                            amount = 15;
                            break;
                        case 2:
                            amount = 25;
                            break;
                        case 3:
                            amount = 40;
                            break;
                        default:
                            break;
                    }
                    Engine.adjustStat((byte) 1, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 8:
                {
                    int amount = 0;
                    switch ((byte) policy.step) {
                        case -3:
                            amount = -100;
                            break;
                        case -2:
                            amount = -80;
                            break;
                        case -1:
                            amount = -50;
                            break;
                        case 1:
                            amount = 50;
                            break;
                        case 2:
                            amount = 80;
                            break;
                        case 3:
                            amount = 100;
                            break;
                        default:
                            break;
                    }
                    Engine.adjustStat((byte) 8, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 9:
                {
                    int amount = 0;
                    switch ((byte) policy.step) {
                        case -3:
                            amount = -25;
                            break;
                        case -2:
                            amount = -15;
                            break;
                        case -1:
                            amount = -10;
                            break;
                        case 1:
                            amount = 10;
                            break;
                        case 2:
                            amount = 15;
                            break;
                        case 3:
                            amount = 25;
                            break;
                        default:
                            break;
                    }
                    Engine.adjustStat((byte) 9, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 10:
                {
                    int amount = 0;
                    switch ((byte) policy.step) {
                        case -3:
                            amount = -9;
                            break;
                        case -2:
                            amount = -6;
                            break;
                        case -1:
                            amount = -3;
                            break;
                        case 1:
                            amount = 3;
                            break;
                        case 2:
                            amount = 6;
                            break;
                        case 3:
                            amount = 9;
                            break;
                        default:
                            break;
                    }
                    Engine.adjustStat((byte) 10, amount, getStats(getProfile((Component) policy.slots[1])));
                    return;
                }
            case 12:
                Engine.toggleOption(1, getOptions(getProfile((Component) policy.slots[1])));
                break;
            default:
                break;
        }
    }

    public static int measure(Component node) {
        short type = node.type;
        if (type != 78) {
            if (type != 204) {
                if (type != 111) {
                    // Building cost, adjusted by how far the rating is from the current level
                    Component catalog = (Component) node.slots[4];
                    short buildingType = node.value;
                    int baseCost = getCatalogValue(buildingType, 5, catalog);
                    byte rating = (byte) getCatalogValue(buildingType, 4, catalog);
                    byte level = toLevel(Engine.getMood(getPlayer(getCity(getGame()))));
                    int adjustment;
                    // The adjustment is never positive, so the cost never rises above baseCost
                    // (unless baseCost is below 1). Rating -2 at level 1 gives -3; rating 2 at
                    // level 0 gives -2, which with flag 1 becomes -40, so a base of 100 costs 60.
                    // Rating 0 and values outside -3..3 give 0.
                    switch (rating) {
                        case -3:
                        case -2:
                            {
                                int limited;
                                if ((limited = rating - level) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        case -1:
                            {
                                int limited;
                                // Ratings -1 and 1 get one level of slack: rating -1 at level 0
                                // gives 0, and at level 1 gives -1.
                                if ((limited = rating - level + 1) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        case 1:
                            {
                                int limited;
                                if ((limited = level - rating + 1) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        case 2:
                        case 3:
                            {
                                int limited;
                                if ((limited = level - rating) > 0) {
                                    limited = 0;
                                }
                                adjustment = limited;
                                break;
                            }
                        default:
                            adjustment = 0;
                            break;
                    }
                    if (Engine.hasFlag(buildingType, (byte) 1, catalog)) {
                        adjustment *= 20;
                    }
                    int cost = baseCost + adjustment;
                    // A large flagged discount is floored at 1. For example, base 50 with
                    // adjustment -60 costs 1, not -10.
                    if (cost < 1) {
                        cost = 1;
                    }
                    return cost;
                }
                int length;
                // A null array measures as 0. The type 78 branch below has no such check.
                if ((int[]) node.slots[1] == null) {
                    length = 0;
                } else {
                    length = ((int[]) node.slots[1]).length;
                }
                return length;
            }
            int length;
            if ((short[]) node.slots[1] == null) {
                length = 0;
            } else {
                length = ((short[]) node.slots[1]).length;
            }
            return length;
        }
        return ((byte[]) node.slots[0]).length;
    }

    /**
     * Types 1, 157 and 238 release the node in slot 10, and 88 the one in slot 9. Type 108
     * disposes slots 5 and 7 and releases slot 9 without calling releaseBase.
     */
    public static void release(Component node) {
        switch (node.type) {
            case 1:
                releaseBase(node);
                releaseNode((Component) ((Component) node.slots[10]).slots[1]);
                return;
            case 54:
            case 77:
            case 138:
            case 162:
                Engine.dispose((Component) node.slots[5]);
                Engine.dispose((Component) node.slots[7]);
                return;
            case 80:
            case 102:
            case 116:
            case 117:
            case 131:
            case 155:
            case 174:
            case 177:
                Engine.dispose((Component) node.slots[5]);
                return;
            case 88:
                releaseBase(node);
                releaseNode((Component) ((Component) node.slots[9]).slots[1]);
                return;
            case 108:
                Engine.dispose((Component) node.slots[5]);
                Engine.dispose((Component) node.slots[7]);
                releaseNode((Component) ((Component) node.slots[9]).slots[1]);
                return;
            case 157:
                releaseBase(node);
                releaseNode((Component) ((Component) node.slots[10]).slots[1]);
                return;
            case 238:
                releaseBase(node);
                releaseNode((Component) ((Component) node.slots[10]).slots[1]);
                return;
            case 244:
                // releaseLocked only affects type 244. After disposing slot 5, value 1 is set to
                // 1.
                if (releaseLocked) {
                    return;
                }
                Engine.dispose((Component) node.slots[5]);
                Engine.setValue(1, (short) 1, node);
                return;
            default:
                releaseBase(node);
                return;
        }
    }

    public static void drawTile(Component canvas, Component building, Component view) {
        int scrollX = Engine.getScrollX((Component) view.slots[4]);
        int scrollY = Engine.getScrollY((Component) view.slots[4]);
        int tileX = getTileX(building);
        int tileY = getTileY(building);
        // Isometric projection of the tile position
        int screenX = tileX * 16 - tileY * 7 - scrollX;
        int screenY = tileX * 4 + tileY * 14 - scrollY;
        Component layer = (Component) view.slots[3];
        if (getCategory(building) == 2) {
            Component overlay = (Component) view.slots[5];
            byte orientation = getOrientation(building);
            Sprite sprite = (Sprite) (Graphic) overlay.slots[0];
            int frame = -1;
            // Orientations 0 to 2 use their own frame and 3 reuses frame 0. Any other orientation
            // passes -1 to isFrameVisible.
            if (orientation >= 0 && orientation <= 2) {
                frame = orientation - 0;
            } else if (3 == orientation) {
                frame = 0;
            }
            int x = screenX - 81;
            int y = screenY - 231;
            if (isFrameVisible(sprite, frame, (Component) overlay.slots[3], x, y)) {
                resetClip(canvas);
                Engine.drawSprite(frame, canvas, (short) x, (short) y, (short) 0, (short) 0, false, false, sprite);
            }
            return;
        }
        if (isLandmark(building)) {
            Engine.drawImage(canvas, (Sprite) layer.slots[1], screenX - 81, screenY - 231, layer);
            return;
        }
        if (layer.type != 176) {
            drawBuilding(canvas, building, screenX, screenY, layer);
            return;
        }
        drawBuilding(canvas, building, screenX, screenY, layer);
    }

    public static void buildOverview(Component map) {
        if (overviewLocked) {
            return;
        }
        // Fills a 50-by-45 overview, starting from tile (23, 13).
        for (int row = 0; row < 45; row++) {
            for (int column = 0; column < 50; column++) {
                int tileX = column + 23;
                int tileY = row + 13;
                int edge = 0;
                Component building = Engine.getBuildingAt(tileX, tileY, (Component) map.slots[12]);
                int color;
                // Only category 1 buildings that are not landmarks are coloured as buildings.
                // Every other tile, including a landmark's, is coloured by its terrain.
                if (building != null && getCategory(building) == 1 && !isLandmark(building)) {
                    if (overviewLocked) {
                        color = 9;
                    } else {
                        switch (getCategory(building)) {
                            case 1:
                                // Precedence: under construction gives 4, then flag 0 gives 1,
                                // then needing attention gives 2, otherwise 0.
                                if (isUnderConstruction(building)) {
                                    color = 4;
                                    break;
                                }
                                if (overviewLocked) {
                                    color = 9;
                                    break;
                                }
                                if (Engine.hasFlag(building.value, (byte) 0, (Component) building.slots[4])) {
                                    color = 1;
                                    break;
                                }
                                if (Engine.needsAttention(building)) {
                                    color = 2;
                                    break;
                                }
                                color = 0;
                                break;
                            default:
                                color = 4;
                                break;
                        }
                    }
                    if (overviewLocked) {
                        edge = 0;
                    } else {
                        // Mark the building's origin row and column
                        int sameColumn;
                        if (tileX == getTileX(building)) {
                            sameColumn = 1;
                        } else {
                            sameColumn = 0;
                        }
                        int sameRow;
                        if (tileY == getTileY(building)) {
                            sameRow = 1;
                        } else {
                            sameRow = 0;
                        }
                        int rowFlag = sameRow;
                        int edgeKind = 0;
                        // The edge is 2 on the building's origin tile, 3 elsewhere on its column,
                        // 1 elsewhere on its row, and 0 otherwise.
                        if (sameColumn != 0 && sameRow != 0) {
                            edgeKind = 2;
                        } else if (sameColumn != 0) {
                            edgeKind = 3;
                        } else if (rowFlag != 0) {
                            edgeKind = 1;
                        }
                        edge = edgeKind;
                    }
                } else {
                    byte terrain = getTerrain(tileX, tileY, (Component) map.slots[12]);
                    if (overviewLocked) {
                        color = 9;
                    } else if (Engine.isWater(terrain)) {
                        color = 3;
                    } else if (Engine.isForest(terrain)) {
                        color = 6;
                    } else if (isRoad(terrain)) {
                        color = 5;
                    } else if (Engine.isRock(terrain)) {
                        color = 7;
                    } else {
                        color = 4;
                    }
                }
                setMapPixel(column, row, (byte) color, (byte) edge, map);
            }
        }
    }

    /**
     * Steps the building's transition state, kept in attribute 1. State 0 advances until finished
     * and shows the dialog meanwhile; 1, once finished, completes the building and opens its
     * panel; 2 highlights once the panel settles; 4 closes it once the panel is hidden; any other
     * state only animates. Always returns true.
     */
    private static boolean stepTransition(int x, int y, Component building) {
        Component dialog = (Component) getGame().slots[18];
        Component panel = (Component) building.slots[2];
        if (getAttribute(1, building) == 0) {
            Engine.advance(building);
            if (!Engine.isFinished(building)) {
                setVisible(true, dialog);
            }
        } else if (1 == getAttribute(1, building) && Engine.isFinished(building) || 2 == getAttribute(1, building) && isSettled(panel)) {
            if (1 == getAttribute(1, building)) {
                prepare(building);
                completeBuilding(building);
                setVisible(true, panel);
                setVisible(false, dialog);
                notifyChange((Component) building.slots[1]);
                Engine.show(panel);
                // This overwrites the state completeBuilding just set (3, or 3000 for type 222),
                // so the building passes through state 2 first; the check below can still move it
                // to 3 within the same call once the panel has settled.
                Engine.setAttribute(1, 2, building);
            }
            if (2 == getAttribute(1, building) && isSettled(panel)) {
                setHighlighted(true, building);
                Engine.setAttribute(1, 3, building);
            }
        } else if (4 == getAttribute(1, building)) {
            int mode = getAttribute(0, building);
            // Only modes 0 and 1 close here. Moving to state 5 and mode 3 keeps this branch from
            // running again, and the listed types skip the message or event.
            if ((mode == 0 || mode == 1) && Engine.isHidden(panel)) {
                setHighlighted(false, building);
                Engine.setAttribute(1, 5, building);
                Engine.setAttribute(0, 3, building);
                if (mode == 0) {
                    short type = building.type;
                    if (type != 49 && type != 31 && type != 52 && type != 150 && type != 179 && type != 231) {
                        showMessage((byte) 4, (Component) building.slots[1]);
                    }
                    return true;
                }
                if (mode == 1) {
                    short type = building.type;
                    if (type != 49 && type != 31 && type != 52 && type != 150 && type != 179 && type != 231) {
                        Engine.postEvent(-11, Engine.getEventQueue(getGame()));
                    }
                    return true;
                }
            }
        } else {
            Engine.animate(x, y, building);
        }
        return true;
    }

    public static void refreshPanel(Component panel) {
        Component items = (Component) panel.slots[4];
        Component first = (Component) getItem(3, items);
        Component second = (Component) getItem(4, items);
        Engine.setFrame((byte) getAttribute(8, panel), first);
        Engine.setFrame((byte) getAttribute(6, panel), second);
        Component style = new Component(191);
        Engine.applyStyle((Component) panel.slots[7], style);
        // Every type except 127 takes its label from attribute 9 and shows it in slot 10. Type 127
        // uses attribute 7 and writes into item 6. In both cases findItem is tried first, with the
        // strings list as the fallback.
        if (panel.type != 127) {
            Component strings = (Component) panel.slots[4];
            getItem(2, strings);
            Component label = findItem(getAttribute(9, panel), panel);
            if (label == null) {
                label = (Component) getItem(getAttribute(9, panel), strings);
            }
            setText((Component) panel.slots[10], label, true, (Component) panel.slots[13]);
        } else {
            Component strings = (Component) panel.slots[4];
            Component label = findItem(getAttribute(7, panel), panel);
            if (label == null) {
                label = (Component) getItem(getAttribute(7, panel), strings);
            }
            setText((Component) getItem(6, (Component) panel.slots[4]), label, false, new Component(199));
        }
        updateButtons(panel);
    }
}
