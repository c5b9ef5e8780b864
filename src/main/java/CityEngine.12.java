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
	public static boolean active2;
	public static simcitysocieties cityView;
	public static boolean autoSave;
	public static short[] shortBuffer;
	public static boolean animating;

	public static boolean dispatchCommand(int command, Component node) {
		boolean handled = true;
		Component child = (Component)node.slots[1];
		if (command == -97) {
			Component parent = getParentNode(child);
			if (parent != null) {
				handleEvent(parent);
			}
			int linked = 0;
			// Slot 1 is read again after handleEvent, so the link uses its current value.
			child = (Component)node.slots[1];
			Component childParent = getParentNode(child);
			if (childParent != null && Ops.kindOf(childParent) == 28) {
				linkNode(Ops.partAt(-11, node), child);
				linked = 1;
			}
			if (linked != 0) {
				Ops.attachTo(getParentNode(child), (Component)node.slots[2]);
			}
		} else {
			handled = false;
		}
		boolean result = handled;
		if (!handled) {
			boolean matched = true;
			Component first = (Component)node.slots[1];
			switch (command) {
				case -106:
					Ops.dismiss(node);
					break;
				case -105: {
					// parts to link, terminated by 0
					int[] parts = new int[]{-9, -8, 2, -5, -3, 0};
					for (int i = 0; parts[i] != 0; ++i) {
						Component part = Ops.partAt(parts[i], node);
						if (part != null) {
							linkNode(part, (Component)node.slots[1]);
						}
					}
					Ops.attachTo(getParentNode((Component)node.slots[1]), (Component)node.slots[2]);
					break;
				}
				case -104:
					Ops.detach(first);
					copyPair(Ops.partAt(-10, node), node);
					break;
				case -103:
					Ops.detach(first);
					copyPair(Ops.partAt(-9, node), node);
					break;
				case -101: {
					Component parent = getParentNode((Component)node.slots[1]);
					if (parent != null) {
						Ops.attachTo(parent, (Component)node.slots[2]);
					}
					break;
				}
				case -96:
					Ops.dismiss(node);
					break;
				default: {
					// Any other command is handled here if the node has a part with that number,
					// which takes precedence over the root-level commands below.
					Component part = Ops.partAt(command, node);
					if (part != null) {
						copyPair(part, node);
					} else {
						matched = false;
					}
					break;
				}
			}
			result = matched;
		}
		// Commands reach this switch only when the earlier tiers did not handle them, so a command
		// that has a part under partAt never gets here.
		if (!result) {
			Component root = currentRoot();
			Component rootChild = getChild16(root);
			Component panel = Ops.activePanel(root);
			boolean matched = true;
			switch (command) {
				case -112: {
					Component entry = Ops.childAt(2, (Component)((Component)root.slots[10]).slots[1]);
					if (entry.stage != 0) {
						Ops.sendCommand(-17, node);
					} else {
						Ops.sendCommand(-98, node);
					}
					break;
				}
				case -99: {
					Ops.confirm((Component)panel.slots[0]);
					Ops.commit(root);
					Ops.sendCommand(-103, node);
					break;
				}
				case -95:
					if (getSlotCount((Component)root.slots[10]) == 1 && rootChild != null) {
						refreshEntity(rootChild);
					}
					Ops.refresh(root);
					break;
				case -84:
					setFlag(false, panel);
					break;
				case -83:
					setFlag(true, panel);
					break;
				default:
					matched = false;
					break;
			}
			result = matched;
		}
		return result;
	}
	public static int getCounter(int counterIndex, Component node) {
		int[] counters = (int[])node.slots[0];
		return counters[counterIndex];
	}
	public static int getDelta(int deltaIndex, Component node) {
		int[] deltas = (int[])node.slots[8];
		return deltas[deltaIndex];
	}
	private static void releaseNode(Component node) {
		short kind = node.kind;
		switch (kind) {
			case 13:
				// While dirty2 is set, kind 13 nodes and the chain behind them are left untouched.
				if (dirty2) {
					return;
				}
				Ops.resetNode(node);
				releaseNode((Component)node.slots[1]);
				break;
			case 23:
				Ops.dispose((Component)node.slots[1]);
				break;
			case 28:
				Ops.dispose((Component)node.slots[4]);
				if ((Component)node.slots[1] != null) {
					clearEntity((Component)node.slots[1]);
					node.slots[1] = null;
				}
				if ((Component)node.slots[3] != null) {
					// Slot 0 is dropped here without clearEntity, so the slot 0 branch below only
					// runs when slot 3 was empty.
					clearEntity((Component)node.slots[3]);
					node.slots[3] = null;
					node.slots[0] = null;
				}
				if ((Component)node.slots[2] != null) {
					Ops.disposeResource((Component)node.slots[2]);
					node.slots[2] = null;
				}
				if ((Component)node.slots[0] != null) {
					clearEntity((Component)node.slots[0]);
					node.slots[0] = null;
				}
				// Phase 1 marks this node as released.
				node.phase = 1;
				break;
			case 160:
				if ((Component)node.slots[1] != null) {
					releaseNode((Component)node.slots[1]);
				}
				if ((Component)node.slots[2] != null) {
					releaseNode((Component)node.slots[2]);
				}
				break;
			case 203:
				if ((Component)node.slots[1] != null) {
					Ops.dispose((Component)node.slots[1]);
				}
				if ((Component)node.slots[3] != null) {
					closeResources((Component)node.slots[3]);
				}
				break;
			case 218:
				if ((Component)node.slots[1] != null) {
					Component rootSlot = (Component)currentRoot().slots[15];
					applyAt((Component)node.slots[1], rootSlot);
					node.slots[1] = null;
				}
				releaseChildNode(node);
				releaseNodeZero(node);
				break;
			default:
				Ops.detach((Component)node.slots[1]);
				// Recurses down slot 2 until a node kind that does not recurse is reached.
				releaseNode((Component)node.slots[2]);
		}
	}
	public static int getBucket(int bucketIndex, Component node) {
		int[] buckets = (int[])node.slots[5];
		return buckets[bucketIndex];
	}
	private static void applyLayout(int stepIndex, boolean useAlt, Component node, Component target) {
		if (useAlt) {
			switch (stepIndex) {
				case 1:
				case 2:
				case 3:
					short spanW;
					short spanH;
					int[] offsets = (int[])node.slots[2];
					// A nonzero phase adds the captured extra held in entries 4 and 5 onto the
					// base in entries 0 and 1.
					if ((byte)node.phase != 0) {
						spanW = (short)(offsets[0] + offsets[4]);
					} else {
						spanW = (short)offsets[0];
					}
					int[] offsets2 = (int[])node.slots[2];
					if ((byte)node.phase != 0) {
						spanH = (short)(offsets2[1] + offsets2[5]);
					} else {
						spanH = (short)offsets2[1];
					}
					switch (stepIndex) {
						case 1:
							Ops.setPosition(spanW, spanH, target);
							break;
						case 2:
							setExtent(spanW, spanH, target);
							break;
						case 3:
							// centre the span inside the target
							short centerX = (short)(Ops.getLeft(target) + (getShortD(target) >> 1) - (spanW >> 1));
							short centerY = (short)(getShortC(target) + (Ops.getHeight(target) >> 1) - (spanH >> 1));
							initWithCoords(centerX, centerY, spanW, spanH, target);
					}
					break;
				case 4: {
					short[] bounds = boundsRect(node);
					initWithCoords(bounds[0], bounds[1], bounds[2], bounds[3], target);
					break;
				}
				case 5: {
					int[] offsets3 = (int[])node.slots[2];
					int currentPhase3;
					if ((byte)node.phase != 0) {
						currentPhase3 = offsets3[0] + offsets3[4];
					} else {
						currentPhase3 = offsets3[0];
					}
					// Only the low bit of the combined value decides whether the target is active.
					boolean currentFlag3 = (currentPhase3 & 0x1) != 0;
					setActive(currentFlag3, target);
					break;
				}
			}
		} else {
			// This branch captures values from the target into the node, the reverse of the branch
			// above.
			switch (stepIndex) {
				case 1:
					((int[])node.slots[2])[4] = target.state;
					((int[])node.slots[2])[5] = target.mode;
					break;
				case 2:
				case 3:
					short baseW = Ops.getShort(0, target);
					short baseH = target.stage;
					((int[])node.slots[2])[4] = baseW;
					((int[])node.slots[2])[5] = baseH;
					break;
				case 4:
					setRect(target.state, target.mode, Ops.getShort(0, target), target.stage, node);
					break;
				case 5:
					boolean currentFlag = hasItems(target);
					int newPhase = currentFlag ? 1 : 0;
					((int[])node.slots[2])[4] = newPhase;
			}
		}
	}
	// Breaks the text into lines that fit the width, preferring spaces and then soft breaks.
	public static void wrapText(Component node) {
		short width = getShortD(node);
		BitStream font = (BitStream)node.slots[3];
		if (width == 0 || font == null) {
			return;
		}
		short lineSetting = Ops.getShort(1, node);
		// A zero line setting records a single line and leaves the line arrays unset.
		if (lineSetting == 0) {
			setShortSlot(4, (short)1, node);
			return;
		}
		Component text = (Component)node.slots[4];
		short pos = 0;
		short breakPos = -1;
		int lineWidth = 0;
		int breakWidth = 0;
		// Example: an 80-byte text gives room for 10 + 32 = 42 line starts.
		int capacity = (cStringLength((byte[])text.slots[0]) >> 3) + 32;
		short[] starts = new short[capacity];
		short[] widths = new short[capacity];
		short softBreakPos = -1;
		int softBreakWidth = 0;
		short lines = 1;
		starts[0] = 0;
		while (((byte[])text.slots[0])[pos] != 0) {
			byte ch = ((byte[])text.slots[0])[pos];
			if (ch == 13 || ch == 32 || ch == 29) {
				breakPos = pos;
				breakWidth = lineWidth;
			} else if (ch == 31) {
				softBreakPos = pos;
				softBreakWidth = lineWidth;
			}
			if (ch == 13 || lineWidth + computeFlags(ch, lineWidth == 0, true, font) > width) {
				byte lastCh;
				// A soft break (31) is used only when the line has no space, 13 or 29 to break at.
				if (breakPos == -1 && softBreakPos != -1) {
					breakPos = softBreakPos;
					breakWidth = softBreakWidth;
				}
				if (breakPos == -1) {
					breakPos = (short)(pos - 1);
					breakWidth = lineWidth;
					lastCh = ((byte[])text.slots[0])[breakPos];
				} else if (breakPos > 0) {
					lastCh = ((byte[])text.slots[0])[breakPos - 1];
				} else {
					lastCh = 0;
				}
				softBreakPos = -1;
				softBreakWidth = 0;
				// Replaces the last kept character's width measured with the false flag by its
				// width measured with the true flag, so the stored line width ends with that
				// character's closing form.
				breakWidth += computeFlags(lastCh, breakWidth == 0, true, font) - computeFlags(lastCh, breakWidth == 0, false, font);
				widths[lines - 1] = (short)breakWidth;
				starts[lines++] = (short)(breakPos + 1);
				// Resumes after the break character, so a space or break code is not counted in
				// either line. With no break found, the current character is read again as the
				// first one of the new line.
				pos = breakPos;
				breakPos = -1;
				lineWidth = 0;
			} else {
				lineWidth += computeFlags(ch, lineWidth == 0, false, font);
			}
			++pos;
		}
		// lineStarts has one extra entry holding the end position, so line i covers lineStarts[i]
		// up to lineStarts[i + 1].
		short[] lineStarts = new short[lines + 1];
		short[] lineWidths = new short[lines];
		for (short i = 0; i < lines; ++i) {
			lineStarts[i] = starts[i];
			lineWidths[i] = widths[i];
		}
		if (pos > 0) {
			byte lastCh = ((byte[])text.slots[0])[pos - 1];
			lineWidth += computeFlags(lastCh, lineWidth == 0, true, font) - computeFlags(lastCh, lineWidth == 0, false, font);
		}
		lineStarts[lines] = pos;
		lineWidths[lines - 1] = (short)lineWidth;
		node.slots[5] = lineStarts;
		node.slots[6] = lineWidths;
		setShortSlot(4, lines, node);
		setShortSlot(5, width, node);
		// Example: 3 lines, first entry 10 and spacing 2 give a height of 2 * 12 + 10 = 34.
		setExtent(width, (short)((lines - 1) * (getFirstEntry(font) + font.lineSpacing) + getFirstEntry(font)), node);
	}
	public static void adjustStat(byte index, int amount, Component node) {
		int scaled;
		if (node.kind == 36) {
			int[] totals = (int[])node.slots[8];
			totals[index] += amount;
			// one fifteenth of the total, rounded away from zero
			scaled = (int)(((long)(((int[])node.slots[8])[index] << 16) << 16) / 983040L);
			if (((int[])node.slots[8])[index] < 0) {
				int[] derived = (int[])node.slots[7];
				// Floor of the 16.16 value, which for negative totals rounds away from zero.
				derived[index] = scaled >> 16 << 16 >> 16;
			} else {
				int[] derived = (int[])node.slots[7];
				// Ceiling through negation, which for positive totals rounds away from zero.
				derived[index] = -(-scaled >> 16 << 16) >> 16;
			}
		} else if (!dirty4) {
			switch (index) {
				case 7:
					// Counter 7 acts as a percentage of the amount. Only index 7 is handled when
					// the node is not kind 36.
					Ops.setCounter(4, getCounter(4, node) + getCounter(7, node) * amount / 100, node);
					// Counter 3 becomes counter 4 divided by 15, rounded away from zero. Example:
					// 20 gives 2, and -20 gives -2.
					scaled = (int)(((long)(getCounter(4, node) << 16) << 16) / 983040L);
					if (getCounter(4, node) < 0) {
						Ops.setCounter(3, scaled >> 16 << 16 >> 16, node);
					} else {
						Ops.setCounter(3, -(-scaled >> 16 << 16) >> 16, node);
					}
					break;
				default:
					return;
			}
		}
	}

	private static int updateCosts(byte type, int slot, Component panel) {
		if (isUnlocked(type, Ops.statsOf(Ops.ownerOf(getChild16(currentRoot()))))) {
			Component root = getChild16(currentRoot());
			Component stats = Ops.statsOf(Ops.ownerOf(root));
			Component budget = getChild3(root);
			boolean kindNot2 = isKindNot2(stats);
			boolean owned = Ops.isOwned(type, stats);
			int row = slot;
			// Each row owns two adjacent labels, at 2 * slot and 2 * slot + 1.
			int pair = slot * 2;
			int count = Ops.countOf(type, budget);
			int shown = count;
			int cost;
			if (Ops.isResource(type)) {
				cost = readIndexed(15 + type - 0, stats);
			} else if (isInRange5to9(type)) {
				cost = lookupByte((byte)(type - 5), stats);
			} else {
				cost = 0;
			}
			int shownCost = cost;
			int total = Ops.countOf((byte)5, budget);
			if (Ops.isResource(type) || type == 6) {
				Component formatSource;
				if (Ops.isResource(type)) {
					formatSource = (Component)panel.slots[14];
				} else {
					formatSource = (Component)panel.slots[15];
				}
				Component format = formatSource;
				if (type == 6) {
					// Guards against division by zero when the type 5 total is 0.
					shown = total == 0 ? 0 : count / total;
				} else {
					shownCost = Ops.convert(formatSource, cost);
				}
				selectFrame(Ops.convert(format, shown), ((Component[])panel.slots[17])[pair + 0]);
				selectFrame(shownCost, ((Component[])panel.slots[17])[pair + 1]);
				// Resource and type 6 rows use row indices three higher than their slot.
				row += 3;
			} else {
				Component costLabel = new Component(cost, 78);
				Component valueLabel;
				if (type == 5) {
					valueLabel = new Component(count, 78);
				} else {
					lookupByte(makeBytePair((byte)37), costLabel);
					if (total > 0) {
						valueLabel = newTimed(count, 100);
					} else {
						valueLabel = new Component(48, 78);
					}
				}
				attachChild(valueLabel, ((Component[])panel.slots[24])[pair + 0]);
				attachChild(costLabel, ((Component[])panel.slots[24])[pair + 1]);
			}
			int frame;
			// When stats are not kind 2, only owned (1) or not owned (2) is shown. Otherwise
			// affordable (4) is checked before available (3).
			if (kindNot2) {
				frame = owned ? 1 : 2;
			} else if (owned) {
				frame = 1;
			} else if (Ops.isAffordable(type, budget)) {
				frame = 4;
			} else if (Ops.isAvailable(type, budget)) {
				frame = 3;
			} else {
				frame = 0;
			}
			selectFrame(frame, ((Component[])panel.slots[19])[row]);
			selectFrame(type - 0, ((Component[])panel.slots[18])[row]);
			setActive(true, ((Component[])panel.slots[27])[row]);
			// Slot advances only for unlocked types, so locked types leave no gap in the rows.
			++slot;
		}
		return slot;
	}
	private static Component readNode(Component input) {
		// Returns before reading anything, so a locked read consumes no input.
		if (locked) {
			return null;
		}
		Component result = new Component(false, 81);
		result.phase = readNextByte(input);
		result.stage = readNextByte(input);
		Component header = new Component(107);
		header.state = readNextByte(input);
		header.stage = readNextByte(input);
		header.mode = readNextByte(input);
		header.phase = (short)(readNextByte(input) == 1 ? 1 : 0);
		result.slots[0] = header;
		Component counters = new Component(214);
		Component counterState;
		if (readNextByte(input) == 1) {
			counterState = new Component(221, 173);
			loadState(input, counterState);
			counters.slots[0] = counterState;
		} else {
			// skip the absent block
			for (int i = 0; i < 3; ++i) {
				readNextByte(input);
			}
		}
		Ops.setValue(0, readNextByte(input), counters);
		for (int i = 0; i < 39; ++i) {
			((int[])counters.slots[2])[i] = readNextByte(input);
		}
		result.slots[3] = counters;
		Component stats = new Component(198);
		Component statsState;
		if (readNextByte(input) == 1) {
			statsState = new Component((byte)6, 221, 68);
			loadState(input, statsState);
			stats.slots[0] = statsState;
		} else {
			for (int i = 0; i < 4; ++i) {
				readNextByte(input);
			}
		}
		stats.phase = readNextByte(input);
		for (int i = 0; i < 20; ++i) {
			((int[])stats.slots[3])[i] = readNextByte(input);
		}
		for (int i = 0; i < 5; ++i) {
			((int[])stats.slots[4])[i] = readNextByte(input);
			((int[])stats.slots[2])[i] = readNextByte(input);
			((byte[])stats.slots[1])[i] = readNextByte(input);
		}
		result.slots[1] = stats;
		Component extra = new Component(142);
		Component extraState;
		if (readNextByte(input) == 1) {
			extraState = new Component(readNextByte(input), 100);
			extra.slots[0] = extraState;
		} else {
			for (int i = 0; i < 1; ++i) {
				readNextByte(input);
			}
		}
		result.slots[2] = extra;
		return result;
	}
	public static void clampScroll(Component node) {
		if (node.kind == 139) {
			if ((Component)node.slots[7] != null) {
				// A nonzero short 7 enables both arrows without scanning.
				if (Ops.getShort(7, node) != 0) {
					setFlag2(true, (Component)node.slots[7]);
					setFlag2(true, (Component)node.slots[8]);
				} else {
					int current = getBucket(2, node);
					int last = getBucket(1, node) - 1;
					int lastEnabled = -1;
					int firstEnabled = -1;
					for (int i = 0; i < getBucket(1, node); ++i) {
						if (firstEnabled == -1 && Ops.getShort(5, ((Component[])node.slots[6])[i]) != 0) {
							firstEnabled = i;
						}
						if (lastEnabled == -1 && Ops.getShort(5, ((Component[])node.slots[6])[last - i]) != 0) {
							lastEnabled = last - i;
						}
						// -1 OR'd with anything stays -1, so the scan stops only once both an
						// enabled first and an enabled last entry are found, walking in from both
						// ends.
						if ((firstEnabled | lastEnabled) != -1) {
							break;
						}
					}
					setFlag2(current < lastEnabled, (Component)node.slots[7]);
					setFlag2(current > firstEnabled, (Component)node.slots[8]);
				}
			}
		} else if ((Component)node.slots[7] != null && getBucket(1, node) > 0) {
			short[] offset = new short[2];
			computeOffset(offset, getOffsetFor(node), false, (Component)node.slots[9]);
			// Outside kind 139, the arrows follow the sign of the vertical offset of the first and
			// the visible child.
			setFlag2(offset[1] < 0, (Component)node.slots[8]);
			computeOffset(offset, findVisibleChild(node), true, (Component)node.slots[9]);
			setFlag2(offset[1] > 0, (Component)node.slots[7]);
		}
	}

	public static void buildLayout(Element element) {
		byte category;
		if (element.source == null) {
			category = 4;
		} else {
			category = categoryOf(element.source);
		}
		boolean idleOnly = category == 2;
		int baseCount;
		// With no target, three children are picked. With a target, flag 24 gives one and
		// otherwise two, plus the level-based extra count.
		if (element.target == null) {
			baseCount = 3;
		} else {
			if (Ops.hasFlag(24, element.flags)) {
				baseCount = 1;
			} else {
				baseCount = 2;
			}
		}
		int extraCount = lookupTable((byte) 6, Ops.levelOf(getChild3(getChild16(currentRoot()))));
		Component chain = null;
		for (int i = 0; i < baseCount + extraCount; ++i) {
			Component picked = pickIdleChild(idleOnly, getChild0(getChild2Active(getChild3(getChild16(currentRoot())))));
			if (picked != null) {
				if (chain == null) {
					chain = picked;
					Ops.activate(picked);
				} else {
					Ops.activate(picked);
					// Each later pick is inserted right after the head, so the chain holds every
					// activated child for deleteChain below.
					picked.slots[7] = (Component)chain.slots[7];
					chain.slots[7] = picked;
				}
				int slots = computeSlots(picked);
				if (Ops.isBlocking(picked)) {
					// scale the amount by a 16.16 fixed-point factor
					switch ((byte)slots) {
						case 1:
							// Each blocking child scales the amount again: 1 slot keeps 3/4, 2
							// keep 1/2, 3 keep 1/4, and any other count sets it to 0. Example: 100
							// becomes 75, 50 or 25.
							element.amount = element.amount * 49152 >> 16;
							break;
						case 2:
							element.amount = element.amount * 32768 >> 16;
							break;
						case 3:
							element.amount = element.amount * 16384 >> 16;
							break;
						default:
							element.amount = element.amount * 0 >> 16;
							break;
					}
					if (element.target == null) {
						Ops.finishTarget(element);
					}
					if (element.source == null) {
						Ops.finishSource(element);
					}
				} else {
					Ops.applyEffect(slots, element);
				}
			}
		}
		if (chain != null) {
			deleteChain(chain);
		}
	}
}
