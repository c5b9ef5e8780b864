import java.util.Vector;

public final class CityEngine {
    public static Component rootNode;
    public static boolean paused;
    public static boolean active = true;
    public static simcitysocieties cityView;
    public static Renderer context;
    public static boolean dirty;
    public static int[] tileCounts;
    public static boolean locked;
    public static Component cursor;
    public static boolean paused2;
    public static Component pending;
    public static boolean loaded;
    public static boolean halted;
    public static boolean dirty4;
    public static Object lock;
    public static boolean frozen;
    public static boolean enabled;
    public static boolean autoSave;
    public static boolean active2;
    public static simcitysocieties city;
    public static boolean update2;
    public static short[] shortBuffer;
    public static boolean animating;
    public static boolean syncing;

    public static void updateNode(Component node) {
        switch (node.kind) {
            case 36: {
                for (int i = 0; i < 5; ++i) {
                    byte kind = (byte)i;
                    int speed = 0;
                    if (((int[])node.slots[8])[kind] < 0) {
                        speed = Math.max(((int[])node.slots[8])[kind], ((int[])node.slots[7])[kind]);
                    } else if (((int[])node.slots[8])[kind] > 0) {
                        speed = Math.min(((int[])node.slots[8])[kind], ((int[])node.slots[7])[kind]);
                    }
                    int n = kind;
                    ((int[])node.slots[8])[n] -= speed;
                    setCount(kind, speed, node);
                }
                return;
            }
            case 237: {
                if ((Component)node.slots[2] == null) return;
                CityEngine.updateNode((Component)node.slots[2]);
                Component component = (Component)node.slots[2];
                if (getStat(0, component) < getStat(1, component)) return;
                node.slots[2] = null;
                return;
            }
            case 125: {
                if (enabled) return;
                if (getStat(1, node) < getStat(7, node)) {
                    CityEngine.updateAgents(65536, node);
                }
                if (getStat(4, node) < 0) {
                    int dx = -Math.max(getStat(4, node), getStat(3, node));
                    NodeOps.spend(dx, node);
                    NodeOps.setStat(4, dx + getStat(4, node), node);
                    return;
                }
                if (getStat(4, node) <= 0) return;
                int dx = Math.min(getStat(4, node), getStat(3, node));
                NodeOps.earn(dx, node);
                NodeOps.setStat(4, getStat(4, node) - dx, node);
                return;
            }
            default: {
                if (isSeparator(node) || 2 == (byte)node.mode || 1 == (byte)node.mode) {
                    setCounter(0, NodeOps.getCounter(0, node) + 1, node);
                }
                Component component = CityEngine.getChild3(CityEngine.getChild16(CityEngine.currentRoot()));
                if (1 == (byte)node.mode) {
                    int value = NodeOps.getCounter(0, node);
                    if (value >= nextRandom((short)0, (short)2)) {
                        Component component2 = CityEngine.getLinked(component);
                        placeBuilding(CityEngine.getWidth(node), CityEngine.getHeight(node), component2);
                    }
                }
                if (!CityEngine.isSeparator(node)) return;
                if (45 > NodeOps.getCounter(0, node)) return;
                NodeOps.setState((byte)4, node);
                return;
            }
            case 10: {
                if (animating) return;
                NodeOps.setStat(2, getStat(2, node) + 1, node);
                NodeOps.beginTurn(CityEngine.getLinked(node));
                CityEngine.updateNode((Component)node.slots[8]);
                CityEngine.updateNode((Component)node.slots[1]);
                CityEngine.updateNode((Component)node.slots[5]);
                CityEngine.updateNode(CityEngine.getLinked(node));
                CityEngine.updateDirection(node);
                NodeOps.endTurn(CityEngine.getLinked(node));
                if (getStat(2, node) == 5) {
                    NodeOps.postEvent((byte)6, node);
                }
                if (getStat(2, node) == getStat(0, node)) {
                    NodeOps.postEvent((byte)5, node);
                }
                if (getStat(2, node) == 10) {
                    NodeOps.postEvent((byte)7, node);
                }
                if (getStat(2, node) >= 15) {
                    NodeOps.markComplete(node);
                    CityEngine.resetProgress(node);
                }
                Component model = NodeOps.findModel((Component)node.slots[6]);
                if (!NodeOps.hasModel(model)) return;
                Component model2 = NodeOps.getModel(model);
                int n = getStat(3, node);
                // set only when all eleven tags are present
                boolean bl = true;
                int dx = 0;
                while (dx < 11) {
                    if (!NodeOps.hasTag((byte)dx, model2)) {
                        bl = false;
                        break;
                    }
                    ++dx;
                }
                if (bl) {
                    CityEngine.resetModel((Component)model2.slots[5]);
                    model2.tag = 1;
                } else if (n + 1 > NodeOps.getThreshold(model2)) {
                    NodeOps.clearModel((Component)model2.slots[5]);
                    model2.tag = 0;
                }
                if ((byte)model2.tag == 2) return;
                NodeOps.postEvent((byte)3, node);
                return;
            }
            case 14: {
                Component model = CityEngine.getChild3(CityEngine.getChild16(CityEngine.currentRoot()));
                Component source = CityEngine.getSource(model);
                NodeOps.setStat(0, getStat(0, node) + 1, node);
                if (6 != (byte)node.tag && getStat(2, node) != 0) {
                    Component model2 = NodeOps.getRoot(model);
                    CityEngine.setCount((byte)node.tag, getStat(2, node), model2);
                }
                if (getStat(0, node) >= getStat(1, node)) {
                    NodeOps.spend(getStat(4, node), source);
                    if (6 != (byte)node.tag && getStat(3, node) != 0) {
                        Component model2 = NodeOps.getRoot(model);
                        CityEngine.setCount((byte)node.tag, -getStat(3, node), model2);
                    }
                    return;
                }
                NodeOps.setStat(4, getStat(4, node) - getStat(5, node), node);
                NodeOps.spend(getStat(5, node), source);
                return;
            }
            case 60: {
                CityEngine.updateNode((Component)node.slots[1]);
                CityEngine.countItems((Component)node.slots[0]);
                boolean maxed = NodeOps.isMaxed((Component)node.slots[1]);
                int populated = 0;
                if (maxed) {
                    int slotValue = NodeOps.getSlotValue((Component)node.slots[1]);
                    int snapCap = 500 - slotValue;
                    Component link = (Component)node.slots[0];
                    int income;
                    if (frozen) {
                        income = 0;
                    } else {
                        int total = 0;
                        for (int index = 0; index < ((short[])link.slots[5])[0]; index++) {
                            Component other = ((Component[][])link.slots[4])[0][index];
                            int spare;
                            if (NodeOps.isActive(other)) {
                                spare = computeHeight(other) - NodeOps.getSlotValue(other);
                            } else {
                                spare = 0;
                            }
                            total += spare;
                        }
                        income = total;
                    }
                    int capped = income;
                    if (snapCap < income) {
                        capped = snapCap;
                    }
                    int maxCap = capped;
                    int outgoing = 100;
                    if (slotValue >= 20) {
                        Component sourceLink = (Component)node.slots[0];
                        int available;
                        if (frozen) {
                            available = 0;
                        } else {
                            available = 0;
                            for (int index = 0; index < ((short[])sourceLink.slots[5])[2]; index++) {
                                Component other = ((Component[][])sourceLink.slots[4])[2][index];
                                int spare;
                                if (NodeOps.isActive(other)) {
                                    spare = computeHeight(other) - NodeOps.getSlotValue(other);
                                } else {
                                    spare = 0;
                                }
                                available += spare;
                            }
                        }
                        Component edge = (Component)node.slots[1];
                        int vacant;
                        if (enabled) {
                            vacant = 0;
                        } else {
                            int count = 0;
                            for (int index = 0; index < getStat(7, edge); index++) {
                                int occupied;
                                if (NodeOps.getCell(index, edge).occupant != null) {
                                    occupied = 1;
                                } else {
                                    occupied = 0;
                                }
                                if (occupied == 0) {
                                    count++;
                                }
                            }
                            vacant = count;
                        }
                        int ratio = (available - vacant) * 100 / slotValue;
                        int outward = 10;
                        if (ratio < 10) {
                            outward = ratio;
                        }
                        int snapDouble = 100 - CityEngine.getRating((byte)3, (Component)node.slots[1]);
                        Component root = NodeOps.getRoot(node);
                        outgoing = 20 + (0 + (NodeOps.getTowerCount((byte)0, root) * 2 + NodeOps.getTowerCount((byte)1, root) * 2
                                + NodeOps.getTowerCount((byte)2, root) * 2 + NodeOps.getTowerCount((byte)4, root) * 2 + NodeOps.getTowerCount((byte)3, root) * 2))
                                / 500 + outward - snapDouble;
                    } else {
                        int snapCap2;
                        if (capped < (snapCap2 = 20 - slotValue)) {
                            snapCap2 = capped;
                        }
                        maxCap = snapCap2;
                    }
                    populated = 0;
                    for (int index = 0; index < maxCap; ++index) {
                        if (outgoing > 0 && NodeOps.chance(outgoing)) {
                            ++populated;
                        }
                    }
                }
                if (populated > 0) {
                    NodeOps.addWorkers(populated, (Component)node.slots[1]);
                }
                NodeOps.settle((Component)node.slots[0]);
                return;
            }
            case 53: {
                if (node.kind != 213) {
                    CityEngine.updateLinked(node);
                    return;
                }
                CityEngine.updateEnabled(node);
                return;
            }
        }
    }

    // Each branch raises its guard flag while the handlers for the node's kind run.
    public static void dispatchUpdate(Component node) {
        switch (node.kind) {
            case 10: {
                animating = true;
                CityEngine.resetState(0, false, node);
                CityEngine.refreshLayout(node);
                CityEngine.refreshBounds(node);
                CityEngine.setVisible(false, node);
                CityEngine.setCurrentNode(node);
                CityEngine.clearChildren(node);
                NodeOps.setHighlighted(false, node);
                CityEngine.refreshView(node);
                NodeOps.resetAnimations(node);
                CityEngine.setFlag((byte)1, 0, node);
                NodeOps.setQuota(0, node);
                CityEngine.resetProgress(node);
                CityEngine.updateGrowth(node);
                CityEngine.updateOutput(node);
                if (!animating) {
                    NodeOps.postEvent((byte)0, node);
                }
                CityEngine.setPaused(false, node);
                NodeOps.setMood((byte)0, node);
                CityEngine.applyMode((byte)0, node);
                NodeOps.setJob((byte)0, node);
                NodeOps.refreshOverlay(node);
                NodeOps.refreshZones(node);
                CityEngine.connect(null, null, null);
                CityEngine.setMetaState(null, node);
                CityEngine.updateNode(node);
                NodeOps.markComplete(node);
                CityEngine.updateDirection(node);
                NodeOps.finalizeNode(node);
                NodeOps.postEvent((byte)9, node);
                animating = false;
                return;
            }
            case 37: {
                paused2 = true;
                NodeOps.readStateSlot(node);
                NodeOps.syncIndex(node);
                NodeOps.stopNode(node);
                NodeOps.setPosition(0, 0, node);
                if (!paused2 && CityEngine.isDebug(node)) {
                    NodeOps.playSound(node);
                    CityEngine.selectForEdit((Component)node.slots[10]);
                    CityEngine.selectForEdit((Component)node.slots[20]);
                    NodeOps.summonVillager((Component)node.slots[22]);
                    CityEngine.setCurrentNode((Component)node.slots[18]);
                    CityEngine.selectForEdit((Component)node.slots[14]);
                    CityEngine.selectForEdit((Component)node.slots[12]);
                }
                NodeOps.finishLoad(node);
                CityEngine.refreshFrame(node);
                NodeOps.addItem(node);
                paused2 = false;
                return;
            }
            case 40: {
                paused = true;
                NodeOps.scrollRight(null, node);
                NodeOps.setPosition(0, 0, node);
                CityEngine.refreshBounds(node);
                NodeOps.readStateSlot(node);
                CityEngine.refreshLayout(node);
                CityEngine.setCurrentNode(node);
                CityEngine.setActive(false, node);
                CityEngine.setCursor(null, null, node);
                CityEngine.layoutEntities(node);
                CityEngine.markChanged(0, 0, (byte)9, (byte)0, node);
                CityEngine.addChild(null, (byte)9, 0, 0, (byte)0, node);
                paused = false;
                return;
            }
            case 58: {
                dirty = true;
                CityEngine.refreshBounds(node);
                NodeOps.readStateSlot(node);
                if (!dirty) {
                    NodeOps.refreshCache(node);
                    node.flag = 0;
                }
                NodeOps.refreshCache(node);
                if (node.kind != 58) {
                    CityEngine.attachEditor(node);
                } else {
                    CityEngine.detachEditor(node);
                }
                CityEngine.refreshLayout(node);
                NodeOps.setSelectable(false, node);
                CityEngine.rebuildIndex(node);
                CityEngine.refreshNodes(node);
                CityEngine.flushChanges();
                NodeOps.refreshTiles(node);
                if (!dirty) {
                    NodeOps.setStat(0, 0, node);
                }
                NodeOps.resetCamera(node);
                NodeOps.updateName(node);
                NodeOps.updateUi(node);
                CityEngine.clearBuffers();
                NodeOps.setPosition(0, 0, node);
                NodeOps.clearCache();
                CityEngine.refreshGraph(node);
                CityEngine.setIndex(0, node);
                dirty = false;
                return;
            }
            case 64: {
                update2 = true;
                CityEngine.refreshLayout(node);
                CityEngine.refreshBounds(node);
                CityEngine.setVisible(false, node);
                CityEngine.setCurrentNode(node);
                CityEngine.setLevel(0, node);
                NodeOps.clearModel(node);
                CityEngine.resetModel(node);
                CityEngine.updateMarkers(node);
                CityEngine.refreshNodes(node);
                CityEngine.setMarker(null, node);
                CityEngine.setMetaState(null, node);
                CityEngine.refreshNoteTarget(node);
                NodeOps.parseModelInfo(node);
                NodeOps.flushAll();
                CityEngine.applyWarpOffset(node);
                CityEngine.updateNotes(node);
                CityEngine.clearRecent(node);
                update2 = false;
                return;
            }
            case 81: {
                halted = true;
                CityEngine.setCurrentNode(node);
                NodeOps.stopDrawing(false, node);
                NodeOps.refreshSection(node);
                NodeOps.loadNewSection(false, node);
                CityEngine.setPhase((byte)5, node);
                CityEngine.setLastNode(null);
                CityEngine.setMetaState(null, node);
                NodeOps.postEvent((byte)18, node);
                CityEngine.snapshot(node);
                NodeOps.updateFromClient(node);
                CityEngine.advanceCount(node);
                CityEngine.updateBounds(node);
                CityEngine.updateEmblem(node);
                CityEngine.releaseAll();
                halted = false;
                return;
            }
            case 94: {
                frozen = true;
                NodeOps.attachStyle(null, node);
                NodeOps.attachLayer(null, node);
                CityEngine.createNoteTarget(node);
                CityEngine.setDayCycle(node);
                NodeOps.refreshLayers(node);
                CityEngine.setDrawing(false, node);
                NodeOps.setRotation(0, node);
                CityEngine.countItems(node);
                NodeOps.settle(node);
                NodeOps.beginTurn(node);
                CityEngine.refreshAnchor(node);
                CityEngine.setRange((byte)0, 0, (byte)13, node);
                CityEngine.setSecondaryRange((byte)0, 0, (byte)13, node);
                NodeOps.setFoodEnabled(false, node);
                NodeOps.linkNodes(null, null, null);
                CityEngine.setMetaState(null, node);
                NodeOps.spawnEffect(null, (byte)4, false, NodeOps.getData(0, node), 0, 0, node);
                NodeOps.placeData(NodeOps.getData(0, node), 0, 0, node);
                CityEngine.placeAt(NodeOps.getData(0, node), 0, 0, node);
                NodeOps.autoAttack(node);
                CityEngine.applyLayer((byte)4, node);
                if (!frozen) {
                    CityEngine.setShortSlot(0, (short)51, node);
                }
                NodeOps.setAnchor(NodeOps.getData(0, node), node);
                CityEngine.removeItem(node);
                NodeOps.removeModelInfo(node);
                CityEngine.initNode(node);
                NodeOps.setHealth(1, node);
                CityEngine.setPhaseOffset(0, node);
                CityEngine.setTimer((byte)0, 0, node);
                frozen = false;
                return;
            }
            case 106: {
                active2 = true;
                CityEngine.refreshLayout(node);
                CityEngine.refreshBounds(node);
                NodeOps.setLabel(null, node);
                CityEngine.setCurrentNode(node);
                NodeOps.setMovable(false, node);
                CityEngine.configure((short)51, 0, 0, false, node);
                CityEngine.setTarget(null, node);
                NodeOps.putKey(null, node);
                CityEngine.setSource(null, node);
                CityEngine.reapplyLast(node);
                NodeOps.refreshDisplay(node);
                node.tag = 0;
                CityEngine.moveTo(0, 0, false, node);
                NodeOps.setFont(null, node);
                NodeOps.setGroup(null, node);
                CityEngine.paste(0, 0, 0, node);
                NodeOps.configureSlot((byte)5, 0, 0, false, node);
                CityEngine.loadBytes((byte[])null, node);
                NodeOps.attachEntity(null, false, node);
                active2 = false;
                return;
            }
            case 125: {
                enabled = true;
                NodeOps.earn(1, node);
                NodeOps.addWorkers(1, node);
                NodeOps.beginTurn(node);
                NodeOps.endTurn(node);
                NodeOps.markComplete(node);
                CityEngine.updateNode(node);
                CityEngine.updateAgents(0, node);
                NodeOps.isMaxed(node);
                NodeOps.saveState(node);
                NodeOps.refreshFlags(node);
                NodeOps.assignSlot(null, 0, node);
                NodeOps.setIncome(0, node);
                CityEngine.setItemCount((byte)0, 0, node);
                NodeOps.setPace((byte)0, node);
                CityEngine.clearSlot((byte)0, node);
                NodeOps.setPair((byte)3, (byte)3, node);
                CityEngine.cancelNodes(node);
                NodeOps.swapModels(null, null);
                CityEngine.setMetaState(null, node);
                NodeOps.setNeed(0, node);
                NodeOps.spend(0, node);
                NodeOps.wake(node);
                NodeOps.setKnown(true, node);
                NodeOps.setJoy(0, node);
                NodeOps.bumpVersion(node);
                NodeOps.alignModels(null, null);
                CityEngine.swapEntries(null, null);
                NodeOps.applyValues((Component)null, (int[])null);
                NodeOps.setValue(null, 0);
                CityEngine.setWeight((Component)null, 0);
                NodeOps.setBonus((byte)1, 0, node);
                CityEngine.setCapacity((byte)1, 0, node);
                NodeOps.setMaintenance(0, node);
                CityEngine.toggle(false, node);
                enabled = false;
                return;
            }
            case 128: {
                syncing = true;
                CityEngine.refreshLayout(node);
                CityEngine.refreshBounds(node);
                NodeOps.setLabel(null, node);
                CityEngine.setCurrentNode(node);
                CityEngine.applyType((short)51, node);
                NodeOps.setOverlay(null, node);
                CityEngine.attachAt(null, 0, node);
                CityEngine.assignType((short)51, node);
                if (!syncing) {
                    NodeOps.joinTo(null, (Component)node.slots[21]);
                }
                CityEngine.registerType((short)51, node);
                NodeOps.setIcon(null, node);
                NodeOps.setKey(0, node);
                NodeOps.activate(node);
                NodeOps.setGoal(0, node);
                NodeOps.setJoint(0, 0, node);
                CityEngine.setSpeed(0, node);
                CityEngine.setDirection((byte)1, node);
                CityEngine.setTimerResource(0, (byte)6, 0, node);
                CityEngine.setOwner(null, node);
                CityEngine.checkRide(node);
                CityEngine.releaseChunk(node);
                syncing = false;
                return;
            }
            case 244: {
                loaded = true;
                NodeOps.readStateSlot(node);
                CityEngine.refreshLayout(node);
                CityEngine.setCurrentNode(node);
                CityEngine.refreshBounds(node);
                CityEngine.refreshFrame(node);
                NodeOps.setPosition(0, 0, node);
                CityEngine.setLayer((byte)18, node);
                NodeOps.setZoom(0, node);
                NodeOps.setFrame(0, node);
                NodeOps.setYOffset(0, node);
                NodeOps.setInteractive(false, node);
                CityEngine.setSelected(false, node);
                CityEngine.updateAttack(node);
                CityEngine.updateShield(node);
                CityEngine.refreshStats(node);
                CityEngine.updateHealth(node);
                NodeOps.reorder(node);
                CityEngine.setMuted(false, node);
                CityEngine.setLooping(false, node);
                CityEngine.setTexture(null, node);
                NodeOps.setResource(null, node);
                NodeOps.refreshAppearance(node);
                CityEngine.updateInfo(node);
                NodeOps.refreshResources(node);
                NodeOps.setEntry((byte)0, null, node);
                NodeOps.refreshQueue(node);
                CityEngine.updateProgress(node);
                CityEngine.updateLevelText(node);
                NodeOps.setAttribute((byte)1, 0, node);
                NodeOps.setPriority(0, node);
                CityEngine.updateBadge(node);
                CityEngine.finishBuild(node);
                loaded = false;
                return;
            }
            default: {
                locked = true;
                CityEngine.setEnabled(false, node);
                CityEngine.bindSprite((Sprite)null, node);
                CityEngine.unbindSprite((Sprite)null, node);
                queueSound((byte)1, false, false, node);
                NodeOps.tick(node);
                if (node.kind != 13) {
                    NodeOps.updateDefault(node);
                } else {
                    CityEngine.popChildren(node);
                }
                CityEngine.selectForEdit(node);
                locked = false;
                return;
            }
        }
    }

    public static void lookForBetetr(Component node, Component attackingHand) {
        switch (attackingHand.kind) {
            case 21:
            case 59:
            case 105:
            case 126:
            case 145:
            case 149:
            case 234: {
                NodeOps.readItem(node, attackingHand);
                return;
            }
            case 22: {
                CityEngine.readBase(node, attackingHand);
                attackingHand.slots[4] = null;
                Component group = (Component)NodeOps.readObject((byte)20, false, false, node);
                attackingHand.slots[4] = group;
                Sprite sprite = (Sprite)NodeOps.readObject((byte)14, false, false, node);
                attackingHand.slots[3] = sprite;
                CityEngine.setShortSlot(2, (short)readByte(node), attackingHand);
                CityEngine.readShort(node);
                CityEngine.setShortSlot(1, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                CityEngine.refreshAfterLoad(attackingHand);
                if (NodeOps.getData(1, attackingHand) == 0) {
                    NodeOps.setOpen(true, attackingHand);
                }
                return;
            }
            case 75: {
                CityEngine.readCommon(node, attackingHand);
                short[] values = (short[])NodeOps.readObject((byte)18, false, false, node);
                attackingHand.slots[3] = values;
                return;
            }
            case 78: {
                short length = CityEngine.readShort(node);
                attackingHand.slots[0] = null;
                byte[] currentSelection = NodeOps.readByteArray(length, node);
                attackingHand.slots[0] = currentSelection;
                return;
            }
            case 111: {
                NodeOps.setStat(1, readInt(node), attackingHand);
                int fromLinear = getStat(1, attackingHand);
                byte[] internalState = new byte[fromLinear * 4];
                CityEngine.readBytes(internalState, 0, fromLinear * 4, (Component)node.slots[2]);
                int[] buildSnapshot = new int[fromLinear];
                int bufferPointer = 0;
                int endPointer = fromLinear << 2;
                int pos = 0;
                // four bytes per value, big-endian
                while (pos < endPointer) {
                    int newValue = (internalState[pos++] << 24 | (internalState[pos++] & 255) << 16 | (internalState[pos++] & 255) << 8 | internalState[pos++] & 255);
                    buildSnapshot[bufferPointer++] = newValue;
                }
                attackingHand.slots[1] = buildSnapshot;
                return;
            }
            case 113: {
                CityEngine.readCommon(node, attackingHand);
                return;
            }
            case 121: {
                NodeOps.setStat(2, readInt(node), attackingHand);
                attackingHand.flag = (short)(NodeOps.readBoolean(node) ? 1 : 0);
                NodeOps.setStat(1, readInt(node), attackingHand);
                Vector list = (Vector)attackingHand.slots[1];
                int newListSize = readInt(node);
                list.removeAllElements();
                list.ensureCapacity(newListSize);
                int index = 0;
                while (index < newListSize) {
                    list.addElement((Component)NodeOps.readObject((byte)-1, true, false, node));
                    ++index;
                }
                attackingHand.tag = 0;
                return;
            }
            case 129:
            case 130:
            case 175:
            case 180:
            case 210: {
                CityEngine.readBase(node, attackingHand);
                return;
            }
            case 139: {
                NodeOps.readNamed(node, attackingHand);
                int size = readInt(node);
                CityEngine.setShortSlot(8, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                CityEngine.setShortSlot(7, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                if (size >= 0) {
                    NodeOps.setUnits(size, attackingHand);
                }
                return;
            }
            case 147: {
                NodeOps.readDefault(node, attackingHand);
                Component child = (Component)NodeOps.readObject((byte)-58, true, false, node);
                attackingHand.slots[5] = child;
                CityEngine.setShortSlot(5, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                CityEngine.setShortSlot(7, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                CityEngine.setShortSlot(6, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                CityEngine.setShortSlot(9, (short)readByte(node), attackingHand);
                CityEngine.setShortSlot(8, (short)readByte(node), attackingHand);
                return;
            }
            case 166: {
                byte[] currentSelection = NodeOps.readByteArray(readInt(node), node);
                attackingHand.slots[0] = currentSelection;
                return;
            }
            case 195: {
                NodeOps.readNamed(node, attackingHand);
                return;
            }
            case 202: {
                CityEngine.readBase(node, attackingHand);
                CityEngine.setShortSlot(1, (short)(NodeOps.readBoolean(node) ? 1 : 0), attackingHand);
                short[] padding = (short[])attackingHand.slots[3];
                padding[0] = (short)(readByte(node) & 0xff);
                padding[1] = (short)(readByte(node) & 0xff);
                padding[2] = (short)(readByte(node) & 0xff);
                return;
            }
            case 220: {
                attackingHand.slots[3] = null;
                NodeOps.readItem(node, attackingHand);
                Handler handler = (Handler)NodeOps.readObject((byte)-57, true, false, node);
                attackingHand.slots[5] = handler;
                int size = readInt(node);
                ((int[])attackingHand.slots[4])[0] = size;
                CityEngine.applyEntry(getEntry(0, attackingHand), attackingHand);
                return;
            }
            default: {
                NodeOps.readDefault(node, attackingHand);
                return;
            }
        }
    }
}
