import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class CityEngine {
	public static simcitysocieties city;
	public static Component currentNode;
	public static Renderer context;
	public static boolean dirty;
	public static Component cursor;
	public static boolean halted;
	public static Object lock;
	public static boolean loaded;
	public static short[] shortBuffer;

	public static boolean enabled;
	public static boolean paused;
	public static boolean locked;
	public static boolean dirty2;
	public static boolean paused2;
	public static boolean active = true;
	public static Component pending;

	public static int[] tileCounts;
	public static boolean dirty4;
	public static boolean autoSave;
	public static boolean locked2;
	public static boolean animating;

	public static Component pickNodeByCode(int i, byte page, Component node) {
		switch (i) {
		default:
			// Codes outside 105..219 always use page 1. Code 105 keeps only pages 11, 12, 16 and
			// 17 and uses page 3 for any other page.
			if (i < 105 || i > 219) {
				return nodeForPage((byte) 1, node);
			} else {
				return nodeForPage(page, node);
			}

		case 105:
			switch (page) {
			case 11: // '\013'
			case 12: // '\f'
			case 16: // '\020'
			case 17: // '\021'
				return nodeForPage(page, node);

			default:
				return nodeForPage((byte) 3, node);
			}
		}
	}
	
	private static boolean isCellSelectable(int i, int j, Component node) {
		if (!locked2)
		{
			// The cell must be marked and free on each of layers 2 through 5.
			if ((inRange(i, j) && isCellMarked(i, j, node))) {
				return (!anyCellOccupied(i, j, 2, node)
						&& !anyCellOccupied(i, j, 3, node)
						&& !anyCellOccupied(i, j, 4, node) && !anyCellOccupied(
						i, j, 5, node));
			}
		}
		return false;
	}
	public static void buildSubNode(Component node) {
		if (dirty) {
			return;
		}
		node.slots[3] = buildSnapshot(Ops.getEntry(2, (Component) ((Component) currentRoot()
				.slots[10]).slots[1]), node, (Component) node.slots[2]);
	}
	public static int computeStat(byte which, Component node) {
		if (animating)
			return 0;
		if (Ops.isDirectStat(which))
			return (Ops.readStat((byte) (which - 0), (Component) node.slots[1]) - -100) * 100 / 200;
		if (isInRange5to9(which))
			return computeScore((byte) (which - 5), findRoot(node));
		else
			return Ops.readRaw(which, node);
	}
	public static void releaseChildNode(Component node) {
		if ((Component) node.slots[2] != null) {
			Component component = (Component) currentRoot().slots[15];
			applyAt((Component) node.slots[2], component);
			node.slots[2] = null;
		}
	}
	
	public static boolean isBusy() {
		if (dirty)
			return false;
		else
			return Ops.getEntry(1, (Component) ((Component) currentRoot().slots[10]).slots[1]).stage != 0;
	}
	private static int copyBytesInto(byte abyte0[], int j, Component node) {
		// Appends j bytes at the write position kept in slot value 1. The target array must
		// already have room, or arraycopy throws.
		System.arraycopy(abyte0, 0, (byte[]) node.slots[1],
				getSlotValue(1, node), j);
		Ops.setSlotValue(1,
				getSlotValue(1, node) + j, node);
		// Once the write position passes the recorded length in slot value 2, both slot values 2
		// and 3 are advanced to it.
		if (getSlotValue(1, node) > getSlotValue(
				2, node)) {
			Ops.setSlotValue(2,
					getSlotValue(1, node), node);
			Ops.setSlotValue(3,
					getSlotValue(1, node), node);
		}
		return j;
	}
	
	public static boolean isCellMarked(int i, int j, Component node) {
		if (!locked2)
		{
			if (!inRange(i, j) || Ops.isOccupied(i, j, node)
					|| Ops.isBlocked(i, j, node)) {
				return false;
			}
			boolean flag;
			if(locked2)
				flag = false;
			else flag = ((boolean[]) node.slots[1])[j * 96 + i];
	
			if (!flag) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	public static void resetSlotNode(Component node) {
		if (locked2)
		{
			return;
		}
		Component component = (Component) node.slots[3];
		if (!paused2)
		{
			setShortSlot(0, (short) 51, component);
		}
		component = (Component) node.slots[5];
		component.slots[2] = null;
		component.stage = 0;
		refreshChoice(component);
	}
	
	public static boolean matchesCell(int i, int j, Component node) {
		switch (node.kind) {
		default:
			handleTurnStep(i, j, node);
			return true;

		// Kind 11 matches if any of its children matches. The default branch reports a match
		// whatever handleTurnStep returns.
		case 11: // '\013'
			for (int k = 0; k < getSlotValue(0, node); k++)
			{
				if (matchesCell(i, j, ((Component[]) node.slots[1])[k]))
				{
					return true;
				}
			}

			return false;

		case 31: // '\037'
		case 49: // '1'
		case 52: // '4'
		case 150: // '\226'
		case 179: // '\263'
			return handleTurnStep(i, j, node);
		}
	}
	
	public static boolean isConstant(Component node) {
		switch (node.kind)
		{
		case 48: // '0'
		case 82: // 'R'
		case 124: // '|'
		case 128: // '\200'
		case 200: // '\310'
		case 239: // '\357'
			return true;
			
		case 190: // '\276'
		case 211: // '\323'
		case 235: // '\353'
		case 51: // '3'
		case 72: // 'H'
		case 112: // 'p'
		case 137: // '\211'
		case 159: // '\237'
		case 183: // '\267'
			return Ops.isDone((Component) node.slots[12]);
		}
		
		// True only when every listed child is done, so an empty list counts as true.
		boolean flag = true;
		for (int i = 0; i < getSlotValue(0, node); i++)
			if (!Ops.isDone(((Component[]) node.slots[2])[i]) || !flag)
		{
			flag = false;
		}
		return flag;
	}
	
	public static void propagateToRoot(Component node) {
		// Climbs through slots[2] until it reaches kind 165. There is no null check, so the chain
		// must reach that kind.
		if (node.kind != 165) {
			propagateToRoot((Component) node.slots[2]);
			return;
		} else {
			Component component = ((Component[]) node.slots[2])[0];
			Ops.attachSlot(component,
					(Component) component.slots[2]);
			setMode(true, currentRoot());
			return;
		}
	}
	
	public static void initNodeBounds(Component component, int i, int j, int k,
			int l, Component node) {
		node.slots[0] = component;
		Ops.setIntField(0, i, node);
		Ops.setIntField(2, j, node);
		Ops.setIntField(1, k, node);
		Ops.setIntField(3,l, node);
		 component = new Component(node,
				141);
		node.slots[4] = component;
		component = new Component(node,
				141);
		node.slots[3] = component;
	}
	
	public static Component findVisibleChild(Component node) {
		Component acomponent[] = (Component[]) node.slots[6];
		// Scans from the last bucket down, so later entries win. If none match, the last entry is
		// returned anyway, so at least one bucket is needed.
		for (int i = getBucket(1, node) - 1; i >= 0; i--)
			if (hasItems(acomponent[i])
					&& isOwnedBy(
							getOwner(acomponent[i]),
							(Component) node.slots[9])) {
				return acomponent[i];
			}

		// Returned without the hasItems and owner test.
		return ((Component[]) node.slots[6])[getBucket(1, node) - 1];
	}
	
	public static byte cellValue(int i, int j, Component node) {
		switch (node.kind) {
		case 40: // '('
			if (enabled)
			{
				return 9;
			}
			// The kind 40 grid is 50 cells wide. Other grids here are indexed as 96 wide, row by
			// row.
			return ((byte[]) node.slots[7])[j * 50 + i];

		}
		if(locked2)
			return 102;
		return ((byte[]) node.slots[2])[j * 96 + i];
	}
	
	public static void appendChild2(Component component, Component node)
	{
		switch(node.kind)
		{
		// This kind list is the same set that isConstant treats specially. These kinds keep their
		// children in slots[8] with their own counter, which isFullyResolved reads. Keep the three
		// in sync.
		case 48:
		case 51: // '3'
		case 72: // 'H'
		case 82: // 'R'
		case 112: // 'p'
		case 124: // '|'
		case 128: // '\200'
		case 137: // '\211'
		case 159: // '\237'
		case 183: // '\267'
		case 190: // '\276'
		case 200: // '\310'
		case 211: // '\323'
		case 235: // '\353'
		case 239: // '\357'
		{
			Component component2[] = (Component[]) node.slots[8];
			int i = Ops.countSlots(0, node);
			setSlotCount(0, i + 1, node);

			// The array is not grown here, so it needs room for one more entry.
			component2[i] = component;
			return;
		}
		
		}
		Component component1[] = (Component[]) node.slots[2];
		int j = getSlotValue(0, node);
		Ops.setSlotValue(0,
				j + 1, node);
		component1[j] = component;
	}
	
	public static void setShapeFromInts(int ai[], Component node) {
		int ai1[] = new int[3];
		ai1[0] = ai[0];
		ai1[1] = ai[1];
		ai1[2] = ai[2];
		short as[] = makeShortArray((short) 0, (short) 0, (short) ai[0],
				(short) ai[1]);
		node.slots[1] = as;
	}
	private static void applyDefaultEffect(Component node) {
		if (loaded)
			return;
		Component component = Ops.getSlotRef(getChild3(getChild16(currentRoot())));
		component.phase = 1;
		Ops.setSlotValue(0,
				4, component);
		setChildBlock((byte) 8, (Component) node.slots[2]);
		refreshView();
	}
	
	public static void setSpriteParams(byte byte0, int i, int j, int k,
	   		 int l, int i1, int j1, int k1, Component node) {
		Ops.setSlotValue(1, i, node);
		node.stage = byte0;
		Ops.setSlotValue(10, j, node);
		Ops.setSlotValue(7, k, node);
		Ops.setSlotValue(8, l, node);
		Ops.setSlotValue(5, j1, node);
		Ops.setSlotValue(9, i1, node);
		Ops.setSlotValue(6, k1, node);
	}
	
	private static boolean hasAnyPlayable(Component node) {
		if(loaded)
			return false;
		Component component = (Component) node.slots[1];
		boolean flag;
		// Kind 198 is queried through checkActive and other kinds through isActiveFlag. Slot 1 is
		// tried first, then slot 3.
		if(component.kind != 198)
		{
			flag = Ops.isActiveFlag(component);
		}
		else flag = Ops.checkActive(component);
		if(!flag)
		{
			component = (Component) node.slots[3];
			if(component.kind != 198)
			{
				flag = Ops.isActiveFlag(component);
			}
			else flag = Ops.checkActive(component);
			
			if(!flag)
			{
				return false;
			}
		}
		return true;
	}
	public static void updateDirectionIcon(Component node) {
		if (halted)
		{
			return;
		}
		if (Ops.readyToBuild((Component) node.slots[14]))
		{
			Component component = getChild20(currentRoot());
			byte byte0 = (byte) Ops.getSlotRef(getChild3(getChild16(currentRoot()))).stage;
			// The sign of the stage picks the command: positive gives 10, negative gives 9 and
			// zero gives 8.
			if (byte0 > 0) {
				Ops.applyCommand((byte) 10, true, component);
				return;
			}
			if (byte0 < 0) {
				Ops.applyCommand((byte) 9, true, component);
				return;
			} else {
				Ops.applyCommand((byte) 8, true, component);
				return;
			}
		}
	}
	
	public static int getOffsetFor(byte byte0, boolean flag, Component node) {
		switch (node.kind) {
		default:
			int i = 0;
			// With the flag set, a per-direction correction is added on top of the base below; for
			// example direction 0 gives -7 + 20 = 13, and direction 3 gives -16 + 15 = -1.
			// Directions outside 0..3 give 0 either way.
			if (flag) {
				switch (byte0) {
				case 0: // '\0'
					i = -7;
					break;

				case 1: // '\001'
					i = 16;
					break;

				case 2: // '\002'
					i = 7;
					break;

				case 3: // '\003'
					i = -16;
					break;
				}
			}
			switch (byte0) {
			case 0: // '\0'
				i += 20;
				break;

			case 1: // '\001'
				i += 4;
				break;

			case 2: // '\002'
				i += 0;
				break;

			case 3: // '\003'
				i += 15;
				break;
			}
			return i;

		case 9: // '\t'
			return 0;

		case 63: // '?'
			return 1;
		}
	}
	public static void bindLayer(Component component, int i, Component node) {
		Ops.setSlotValue(0, -1,
			node);
		node.slots[3] = component;
		Ops.setSlotValue(1,
				i, node);
		component = new Component(
				57);
		node.slots[2] = component;
		((Component) node.slots[2]).slots[5] = node;
	}
	private static void updateSelectionCount(Component node)
	{
		if (locked)
			return;
		Component component = Ops.getSlotRef(getChild3(getChild16(currentRoot())));
		int i = countSelected(9, (Component) node.slots[1]);
		// A -127 result is stored as a count of 0.
		if (i == -127)
			i = 0;
		Ops.setSlotValue(1, i, component);
	}
	public static byte readByteField(Component node) {
		switch (node.kind) {
		// Kinds 14 and 172 report their stage. Every other kind reports its state.
		case 14: // '\016'
		case 172: // '\254'
			return (byte) node.stage;
		}
		return (byte) node.state;
	}
	
	public static byte classifyDelta(Component node) {
		byte byte0 = 0;
		// Positive values map to negative classes and negative values to positive ones. Anything
		// from -15 to 15 inclusive stays 0; for example 50 gives -2, 71 gives -3 and -20 gives 1.
		if (getSlotValue(1, node) > 70)
			byte0 = -3;
		else
		if (getSlotValue(1, node) > 30)
			byte0 = -2;
		else
		if (getSlotValue(1, node) > 15)
			byte0 = -1;
		else
		if (getSlotValue(1, node) < -70)
			byte0 = 3;
		else
		if (getSlotValue(1, node) < -30)
			byte0 = 2;
		else
		if (getSlotValue(1, node) < -15)
			byte0 = 1;
		return byte0;
	}
	
	public static Component getLinkedNode(Component component) {
		switch(component.kind) {
		case 40:
			return (Component) component.slots[18]; 
			
		case 215:
			return (Component) component.slots[10]; 
		}
		if(locked2)
		{
			return null;
		}
		return (Component) component.slots[5];
		
	}
	
	public static void startPlayback(Component node) {
		try {
			// Creation and realize both run while holding the workspace object's lock. Any
			// Throwable is swallowed, so slots[2] can hold a player that failed to realize.
			synchronized(getWorkspace()) {
				Player player = Manager.createPlayer(new ByteArrayInputStream((byte[]) node.slots[0]),
						(String) node.slots[1]);
				node.slots[2] = player;
				((Player) node.slots[2]).realize();
				return;
			}
		} catch (Throwable throwable) {
			return;
		}
	}
	
	public static void resetNodeState(Component node) {
		if (halted) {
			return;
		}
		Component component = (Component) node.slots[12];
		closePlayer((Component) component.slots[1]);
		setActive(false,(Component) component.slots[1]);
		component.stage = 1;
		Ops.setIslandRoot((Component) component.slots[2]);
	}
	
	public static void renderNodeInto(Component component, Component node) {
		if (locked2)
		{
			return;
		}
		Ops.initPair(component, true,
				node);
		if ((byte) component.mode != 3)
		{
			Ops.copyState(component, node);
		}
		setupNode(getWidth(component),
				getHeight(component), Ops.getExtent(component),
				node);
		node.phase = 1;
	}
	
	public static void markDirty(Component node) {
		if (node.kind == 89) {
			if ((byte) node.phase == 5) {
				return;
			}
			// Kind 89 saves its current phase into state before entering phase 5. The early return
			// above stops a second call from overwriting that saved phase with 5.
			Ops.setSlotValue(3, 250, node);
			node.state = (byte) node.phase;
			node.phase = 5;
		} else {
			node.phase = 5;
			return;
		}
	}
	
	private static void cacheChildNodes(Component node) {
		Ops.flushNode(node);
		Component component = (Component) getItem(16, (Component) node.slots[10]);
		node.slots[19] = component;
		component = (Component) getItem(18,
				(Component) node.slots[10]);
		node.slots[20] = component;
	}
	
	public static int offsetForSide(Component node) {
		byte byte0 = (byte) lookupDirection(node.state,
				4,
				(Component) node.slots[4]);
			 switch(byte0)
			 {
			 default:
				 return 0;
			 
			 case -3: 
			 case -2: 
			 case -1: 
				 return 5; 
			
			 case 3: 
			 case 2: 
			 case 1:
				 return -5;
			 }
		
	}
	
	public static void refreshSelection() {
		if (dirty)
		{
			return;
		}
		Ops.setFlagOn(false,
				Ops.lookupRef(2, (Component) ((Component) currentRoot()
						.slots[10]).slots[1]));
	}
	
	private static void attachBlock(Component component, Component node) {
		Component block = (Component) Ops.makeBlock((byte) -1, true, false, component);
		node.slots[1] = block;
		Ops.setSlotValue(0,
				getCounter(component), node);
		activate(Ops.getKindCode(component), node);
	}
	
	public static boolean containsPoint(int i, int j, Component node) {
		if (getKindCode(node) == 0)
			return false;
		// The box covers the extent cells that end at phase and stage, with the far edge
		// inclusive; for example phase 10 and extent 4 accept i from 7 to 10.
		if (i > node.phase - Ops.getExtent(node)
				&& i <= node.phase && j > node.stage - Ops.getExtent(node)
				&& j <= node.stage) {
			return true;
		} else {
			return false;
		}
	}
	
	private static short[] boundsRect(Component node) {
		int ai[] = (int[]) node.slots[2];
		// A nonzero phase adds the offsets in ai[4..7] to the base rectangle; for example ai[0] =
		// 10 and ai[4] = 2 give 12. Each sum is cast to short.
		if ((byte) node.phase != 0) {
			return makeShortArray((short) (ai[0] + ai[4]),
					(short) (ai[1] + ai[5]),
	                (short) (ai[2] + ai[6]),
	                (short) (ai[3] + ai[7]));
		} else {
			return makeShortArray((short) ai[0], (short) ai[1],
					(short) ai[2], (short) ai[3]);
		}
	}
	
	public static void ensureCapacity(int i, Component node) {
		if (computeWeight(node) >= i)
		{
			return;
		}
		// Grows by at least the step in slot value 0; for example weight 10, step 8 and request 12
		// gives 18, not 12. Only the first slot value 1 entries are copied.
		if (i - computeWeight(node) < getSlotValue(0,
				node)) {
			i = computeWeight(node) + getSlotValue(0, node);
		}
		short as[] = new short[i];
		for (int j = 0; j < getSlotValue(1, node); j++) {
			as[j] = ((short[]) node.slots[1])[j];
		}

		node.slots[1] = as;
	}
	
	public static void drawNode(Component node) {
		if (paused2) {
			return;
		} else {
			resetChildren((Component) node.slots[2]);
			Ops.drawTile((Component) node.slots[2],
					(byte) node.state,
					node.phase != 0, node.mode,
					Ops.getShortValue(3, node),
					Ops.getShortValue(4, node), node);
			return;
		}
	}
	
	 public static int getMoreGamesMode(simcitysocieties midlet) {
	        String s = ((MIDlet)midlet).getAppProperty("MoreGames-Impl");
	        if (s == null)
	            return 0;
	        // Matching ignores case. The return values are 0 for missing or unknown values and for
	        // wap without a URI, 1 for static, 2 for wap with a URI and 3 for wapstatic with a
	        // URI. Wapstatic without a URI falls back to 1.
	        s = s.toLowerCase();
	        if (!s.equals("static") && !s.equals("wap") && !s.equals("wapstatic"))
	            return 0;
	        if (s.equals("static"))
	            return 1;
	        String s1 = ((MIDlet)midlet).getAppProperty("MoreGames-WAP-URI");
	        if (s.equals("wap") && (s1 == null || s1.trim().equals("")))
	            return 0;
	        if (s.equals("wapstatic"))
	            return s1 != null && !s1.trim().equals("") ? 3 : 1;
	        else
	            return 2;
	    }

	
	private static void releaseNodeZero(Component node) {
		if ((Component) node.slots[0] != null) {
			Component component = (Component) currentRoot().slots[15];
			applyAt((Component) node.slots[0], component);
			node.slots[0] = null;
		}
	}
	public static void setVisibilityFlag(boolean flag, Component node)
	{
		if (halted)
		{
			return;
		}
		if (Ops.isOn(node) != flag) {
			markDirty(Ops.getChildRef((Component) node.slots[15]));
			updateLock(flag, node);
		}
		Component component = (Component) node.slots[14];
		applySelection(Ops.isOn(node),
				component);
	}
	
	public static boolean allChildrenReady(Component node) {
		boolean flag;
		// Needs a non-null, ready slots[4] as well as every child ready. The loop stops at the
		// first child that is not ready.
		if ((Component) node.slots[4] != null
				&& isReady((Component) node.slots[4])) {
			flag = true;
		} else {
			flag = false;
		}
		for (int i = 0; i < getSlotValue(0, node); i++) {
			if (!isReady(((Component[]) node.slots[2])[i])) {
				flag = false;
				break;
			}
		}

		return flag;
	}
	
	public static void expandGroups(Component component, Component node) {
		if (autoSave) {
			return;
		} else {
			Component acomponent[] = Ops.getChildren((byte) 0,
					node);
			int i = Ops.getGroupCount((byte) 0, node);
			Component component1;
			// j keeps running across groups, so the target's slots are filled back to back. The
			// target needs at least as many slots as all group sizes added together.
			for (int j = 0, k = 0; k < i; k++) {
				component1 = acomponent[k];
				for (int j1 = 0; j1 < Ops.sizeOf(component1); j1++) {
					Ops.slotAt(j++, component).owner = component1;
				}

			}

			return;
		}
	}
	private static boolean isFullyResolved(Component node) {
		boolean flag = true;
		for (int i = 0; i < Ops.countSlots(0, node); i++)
			if (!isReady(((Component[]) node.slots[8])[i])) {
				flag = false;
				break;
			}

		if (flag && (Component) node.slots[10] != null
				&& isReady((Component) node.slots[10])) {
			return true;
		} else {
			return false;
		}
	}
	
	private static int computeScore(byte byte0, Component node) {
		if (autoSave)
			return 0;
		int j = computeClampedValue(byte0, node);
		int i1 = computeClampedValue((byte) 0, node);
		if (i1 == 0)
			return 0;
		switch (byte0) {
		case 0: // '\0'
			return 100;

		case 2: // '\002'
			return getSlotValue(6, node);

		case 3: // '\003'
			return getSlotValue(5, node);

		case 1: // '\001'
			// Same -100..100 to 0..100 mapping, but for a total j summed over i1 entries; for
			// example j = 0 with i1 = 2 gives 20000 / 400 = 50. The i1 == 0 return above keeps
			// this and case 4 from dividing by zero.
			return ((j - -100 * i1) * 100) / (i1 * 200);

		case 4: // '\004'
			// Percentage of the base total; for example j = 3 and i1 = 4 gives 75.
			return (j * 100) / i1;
		}
		return j;

	}
	private static void loadIconInto(boolean flag, Component node) {
		Component component = (Component) ((Component) node.slots[1]).slots[1];
		int i;
		if (flag) {
			i = 1;
		} else {
			i = 0;
		}
		Drawable drawable = (Drawable) getItem(i, component);
		node.slots[0] = drawable;
	}
	
	/**
	 * Kinds 40, 215 and 217 are visited, and then the walk descends through slots[6]. The long
	 * kind list below is only passed through via slots[5] and is never visited itself. Every other
	 * kind is visited as a leaf.
	 */
	public static void walkTree(Component node, Component component) {
		switch (component.kind) {
		default:
			break;

        case 40: // '('
        case 215: // '\327'
        case 217: // '\331'
        	Ops.visitNode(node, component);
            walkTree(node, (Component) component.slots[6]);
            return;

        case 1: // '\001'
        case 42: // '*'
        case 46: // '.'
        case 50: // '2'
        case 54: // '6'
        case 74: // 'J'
        case 76: // 'L'
        case 77: // 'M'
        case 80: // 'P'
        case 87: // 'W'
        case 88: // 'X'
        case 102: // 'f'
        case 104: // 'h'
        case 108: // 'l'
        case 116: // 't'
        case 117: // 'u'
        case 127: // '\177'
        case 131: // '\203'
        case 138: // '\212'
        case 143: // '\217'
        case 155: // '\233'
        case 157: // '\235'
        case 162: // '\242'
        case 174: // '\256'
        case 177: // '\261'
        case 182: // '\266'
        case 205: // '\315'
        case 228: // '\344'
        case 230: // '\346'
        case 238: // '\356'
        case 244: // '\364'
            if ((Component) component.slots[5] != null)
            {
                walkTree(node, (Component) component.slots[5]);
            }
            return;
        }
		Ops.visitNode(node, component);
	}
	
	public static boolean containsFlagged(Component node) {
		// A kind 203 node counts as flagged if any descendant is flagged. Any other node counts as
		// flagged if its phase is nonzero.
		if (node.kind == 203) {
			int i = 0;
			do {
				if (i >= getSlotValue(0, node))
					break;
				if (containsFlagged(((Component[]) node.slots[2])[i])) {
					return true;
				}
				i++;
			} while (true);
		} else {
			return node.phase != 0;
		}
		return false;
	}
	private static void processContext(BitStream bitstream, Component node) {
		if (dirty2)
		{
			return;
		}
		assignPlayer(bitstream, node);
		Ops.emitOpcode((short) 165,
				((BitStream) node.slots[0]).code);
		switch (node.kind)
		{
		case 13: // '\r'
			propagateUp(node);
			break;

		default:
			Ops.updateText(node);
			break;
		}
	}
	
}
