/*
 * Builds the nodes of a tree whose behaviour lives in static CityEngine routines. Every
 * constructor first calls CityEngine.setupNode with a kind code and layout numbers. It then fills
 * the public slots array and the short fields with children, arrays and counters. Many
 * constructors switch on a trailing type code, and several codes can share one kind, so the type a
 * caller passes and the kind handed to setupNode can differ. Children are often stored in a slot
 * and then attached with appendChild2, and some keep a link back to their parent in their own slot
 * 5. Only kind 78 nodes compare by content.
 */
import java.util.Vector;

public final class Component
{
	/**
	 * Compared against type codes in equals and in the registering constructor. The type a caller
	 * passes is not always the kind setupNode receives: type 186 through Component(int) gives
	 * setupNode kind 140.
	 */
	public short kind;
	/**
	 * Like mode, phase and stage, this short often holds a boolean stored as 1 or 0, as in stage =
	 * first ? 1 : 0. Elsewhere it holds a small code set by the constructor.
	 */
	public short state;
	public short mode;
	public short phase;
	/**
	 * Indexed per kind, and entries are cast back to the array or node type the constructor
	 * stored. In the cases shown, the indexes written stay below setupNode's second argument: case
	 * 1 passes 14 and uses slots 10 to 13, and case 128 passes 37 and uses up to slot 35.
	 */
	public Object[] slots;
	public short stage;

	/**
	 * Gives content equality only to kind 78 nodes. Every other kind keeps Object identity.
	 */
	public final boolean equals(final Object other)
	{
		// Any kind other than 78 falls back to Object.equals, so two distinct nodes of another
		// kind are never equal.
		if (this.kind != 78)
		{
			return super.equals(other);
		}
		boolean result;
		// other must be a Component, and sameKind must accept its kind against 78. equalsNode then
		// decides, called with other first and this second. A null other fails instanceof and
		// gives false.
		if ((other instanceof Component) && CityEngine.sameKind(((Component)other).kind, (short)78))
		{
			result = CityEngine.equalsNode((Component)other, this);
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Reached from the kind 106 constructor as new Component(-1, -1, 229), which builds a kind 229
	 * node sized by width and height. The type argument is not read.
	 */
	private Component(final int width, final int height, final int type)
	{
		CityEngine.setupNode((short)229, 2, 0, -1, 0, -1, 0, -1, this);
		CityEngine.setSize(width, height, this);
	}

	// The type code selects which node layout is initialised.
	public Component(final int type)
	{
		// Codes that share a case build the same kind. Types 24, 132, 140, 186, 209 and 241 all
		// give kind 140 here, so a kind 186 node needs the boolean constructor and a kind 209 node
		// needs the parent-and-four-ints constructor. Any type not listed falls to the default
		// case and builds kind 244.
		switch (type)
		{
			case 0:
				CityEngine.setupNode((short)0, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 1:
			{
				// Slot 13 is filled before appendChild2 reads it back. The unkept child at offset
				// 0, -15 is appended first, so children are appended in the order: that child,
				// slot 13, slot 11, slot 10, slot 12.
				CityEngine.setupNode((short)1, 14, 1, 9, 6, 0, 0, -1, this);
				CityEngine.initPanel(this);
				Component child = new Component(false, true, 186);
				this.slots[13] = child;
				CityEngine.appendChild2(new Component(this, 0, -15, 9, 3, 209), this);
				CityEngine.appendChild2((Component)this.slots[13], this);
				boolean enabled;
				// The slot 11 child is built enabled only when the selected node of the current
				// root has stage 0. Any other stage builds it disabled.
				if (CityEngine.getSelected(CityEngine.currentRoot()).stage == 0)
				{
					enabled = true;
				}
				else
				{
					enabled = false;
				}
				Component child2 = new Component(enabled, 7);
				this.slots[11] = child2;
				CityEngine.appendChild2((Component)this.slots[11], this);
				Component child3 = new Component(62);
				this.slots[10] = child3;
				CityEngine.appendChild2((Component)this.slots[10], this);
				Component child4 = new Component(99);
				this.slots[12] = child4;
				CityEngine.appendChild2((Component)this.slots[12], this);
				return;
			}
			case 2:
			case 5:
			case 31:
			case 32:
			case 41:
			case 43:
			case 45:
			case 49:
			case 52:
			case 61:
			case 150:
			case 164:
			case 179:
			case 206:
			case 222:
			case 231:
			case 232:
				// Seventeen type codes share kind 2, with no slots and no further setup. Several
				// of them, such as 5, 31 and 222, build different kinds through the constructors
				// that take a Component.
				CityEngine.setupNode((short)2, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 3:
				CityEngine.setupNode((short)3, 1, 0, -1, 0, -1, 0, -1, this);
				return;
			case 4:
				CityEngine.setupNode((short)4, 1, 0, -1, 1, 0, 0, -1, this);
				// Counter 0 starts at 0. In these calls the first setCounter argument is the
				// counter index and the second its value.
				CityEngine.setCounter(0, 0, this);
				return;
			case 6:
				CityEngine.setupNode((short)6, 2, 0, -1, 20, 0, 0, -1, this);
				CityEngine.resetState(this);
				return;
			case 7:
				CityEngine.setupNode((short)7, 4, 0, -1, 0, -1, 0, -1, this);
				CityEngine.setEnabled(false, this);
				return;
			case 8:
				CityEngine.setupNode((short)8, 3, 0, -1, 1, 0, 0, -1, this);
				return;
			case 11:
				CityEngine.setupNode((short)11, 2, 0, -1, 1, 0, 0, -1, this);
				// Slot 1 gets five empty Component entries. Case 177 and the default case each
				// keep one such node in a slot.
				this.slots[1] = new Component[5];
				return;
			case 13:
			{
				CityEngine.setupNode((short)13, 2, 0, -1, 0, -1, 0, -1, this);
				// phase is set to 1 before dispatchUpdate, so the update sees that value.
				this.phase = 1;
				CityEngine.dispatchUpdate(this);
				Component child = new Component(218);
				this.slots[1] = child;
				// Takes entry 0 of the sound node's slot 1. That slot must hold an Element array
				// with at least one entry, or the cast or index throws.
				Element element = ((Element[])CityEngine.getSoundNode().slots[1])[0];
				this.slots[0] = element;
				CityEngine.setFlag(true, this);
				return;
			}
			case 15:
				CityEngine.setupNode((short)15, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 18:
				CityEngine.setupNode((short)18, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 21:
			case 59:
			case 105:
			case 126:
			case 145:
			case 149:
			case 234:
				// Seven type codes share kind 21, which gets four slots and a header from
				// initHeader.
				CityEngine.setupNode((short)21, 4, 3, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				return;
			case 22:
			{
				CityEngine.setupNode((short)22, 7, 6, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				CityEngine.setShortSlot(2, (short)0, this);
				// The kind 78 child goes into slot 4 between the two short slot writes. It starts
				// as a zero-length byte node.
				Component child = new Component(78);
				this.slots[4] = child;
				CityEngine.setShortSlot(4, (short)1, this);
				return;
			}
			case 23:
			{
				CityEngine.setupNode((short)23, 3, 0, -1, 4, 0, 0, -1, this);
				this.slots[2] = null;
				CityEngine.setCounter(0, 0, this);
				// The type 57 child gets a link back to this node in its slot 5; cases 28, 58 and
				// 225 repeat this. Slot 2 is cleared first and only receives the int[12] at the
				// end.
				Component child = new Component(57);
				this.slots[1] = child;
				((Component)this.slots[1]).slots[5] = this;
				this.slots[2] = new int[12];
				return;
			}
			case 24:
			case 132:
			case 140:
			case 186:
			case 209:
			case 241:
				CityEngine.setupNode((short)140, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 25:
			case 55:
			case 66:
				CityEngine.setupNode((short)55, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 27:
			case 48:
			case 82:
			case 112:
			case 124:
			case 159:
			case 183:
			case 190:
			case 211:
			case 226:
			case 233:
			case 239:
				// Twelve type codes share kind 27 and the initBody setup. Some of them, such as
				// 48, 183 and 190, build other kinds through the other constructors.
				CityEngine.setupNode((short)27, 6, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initBody(this);
				return;
			case 28:
			{
				CityEngine.setupNode((short)28, 5, 0, -1, 0, -1, 0, -1, this);
				Component child = new Component(57);
				this.slots[4] = child;
				((Component)this.slots[4]).slots[5] = this;
				return;
			}
			case 36:
				// The slots used here are cleared first. Slots 4 to 8 then each get an int[5], and
				// slot 1 a Component[7].
				CityEngine.setupNode((short)36, 9, 0, -1, 0, -1, 0, -1, this);
				this.slots[5] = null;
				this.slots[6] = null;
				this.slots[4] = null;
				this.slots[8] = null;
				this.slots[7] = null;
				this.slots[1] = null;
				this.slots[5] = new int[5];
				this.slots[6] = new int[5];
				this.slots[1] = new Component[7];
				this.slots[8] = new int[5];
				this.slots[7] = new int[5];
				this.slots[4] = new int[5];
				return;
			case 37:
				// CityEngine.active is cleared after dispatchUpdate and before initMarks, so the
				// update runs with whatever active held before.
				CityEngine.setupNode((short)37, 26, 12, 0, 2, 5, 0, -1, this);
				CityEngine.initWorld(this);
				CityEngine.dispatchUpdate(this);
				CityEngine.active = false;
				CityEngine.initMarks(this);
				return;
			case 38:
				CityEngine.setupNode((short)38, 5, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				CityEngine.setShortSlot(2, (short)-1, this);
				return;
			case 39:
			{
				CityEngine.setupNode((short)39, 16, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initBody(this);
				this.slots[10] = null;
				// Slot 10 gets twelve empty Component entries. Slot 13 holds a kind 188 node with
				// no parent.
				this.slots[10] = new Component[12];
				// The cast selects Component(Component, int). A bare null would match both this
				// and Component(int[], int) and not compile. bind then gets a null
				// parent and index -1.
				Component child = new Component((Component)null, 188);
				this.slots[13] = child;
				return;
			}
			case 40:
			case 215:
			case 217:
				CityEngine.setupNode((short)217, 7, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initLinks(this);
				return;
			case 42:
			case 238:
				// Types 42 and 238 give kind 42 with resetAlt only. Component(flag, type) with an
				// unlisted type builds kind 238 with five children instead.
				CityEngine.setupNode((short)42, 10, 2, 9, 6, 0, 0, -1, this);
				CityEngine.resetAlt(this);
				return;
			case 46:
				CityEngine.setupNode((short)46, 8, 0, -1, 6, 0, 0, -1, this);
				CityEngine.markFresh(this);
				return;
			case 50:
				CityEngine.setupNode((short)50, 14, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initNode13(this);
				return;
			case 51:
			case 72:
				// Types 51 and 72 give kind 51 with initLevel(126). Component(source, 72) builds
				// kind 72 and also stores source in slot 21.
				CityEngine.setupNode((short)51, 21, 5, 0, 4, 6, 0, -1, this);
				CityEngine.initLevel(126, this);
				return;
			case 53:
				CityEngine.setupNode((short)53, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				// Slot 1 becomes an empty array of 240 Component entries.
				this.slots[1] = new Component[240];
				return;
			case 54:
				CityEngine.setupNode((short)54, 14, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initNode9(this);
				return;
			case 56:
				CityEngine.setupNode((short)56, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 57:
				CityEngine.setupNode((short)57, 6, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				CityEngine.setShortSlot(2, (short)-1, this);
				return;
			case 58:
			{
				CityEngine.setupNode((short)58, 6, 0, -1, 2, 0, 0, -1, this);
				this.stage = 3;
				CityEngine.setCounter(0, 8, this);
				CityEngine.dispatchUpdate(this);
				Component child = new Component(207);
				this.slots[1] = child;
				Component child2 = new Component(57);
				this.slots[4] = child2;
				((Component)this.slots[4]).slots[5] = this;
				return;
			}
			case 62:
				CityEngine.setupNode((short)62, 3, 0, -1, 0, -1, 0, -1, this);
				return;
			case 64:
				CityEngine.setupNode((short)64, 2, 0, -1, 0, -1, 0, -1, this);
				this.slots[0] = null;
				CityEngine.dispatchUpdate(this);
				this.slots[0] = new boolean[8];
				return;
			case 65:
				CityEngine.setupNode((short)65, 6, 0, -1, 6, 0, 0, -1, this);
				this.phase = 0;
				return;
			case 69:
			case 165:
			case 212:
				CityEngine.setupNode((short)212, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 70:
				CityEngine.setupNode((short)70, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 71:
			{
				CityEngine.setupNode((short)71, 4, 0, -1, 4, 0, 0, -1, this);
				this.slots[3] = null;
				this.slots[1] = null;
				CityEngine.setCounter(3, 7, this);
				CityEngine.setCounter(0, 14, this);
				CityEngine.setCounter(2, 18, this);
				CityEngine.setCounter(1, 22, this);
				// prefix is a zero-length kind 78 node. concat joins the fromString result with
				// it, and the type 17 constructor copies the result into a fresh kind 78 child and
				// calls open on the new node.
				Component prefix = new Component(78);
				Component named = new Component(CityEngine.concat(CityEngine.fromString("gamelib"), prefix), 17);
				this.slots[2] = named;
				this.slots[3] = new Component[6];
				this.slots[1] = new byte[220];
				// Entry 0 is a type 196 node with arrays of length 105 and byte value 1. Entries 1
				// to 5 use length 115 and take their byte values from the root's slot 19 child.
				Component first = new Component(105, 196);
				CityEngine.setByteValue((byte)1, first);
				((Component[])this.slots[3])[0] = first;
				// values needs at least five bytes. i runs from 1 to 5 and reads values[i - 1], so
				// entry 1 takes values[0] and entry 5 takes values[4]. A shorter array throws.
				byte[] values = (byte[])((Component)CityEngine.currentRoot().slots[19]).slots[0];
				for (int i = 1; i < 6; i++)
				{
					Component entry = new Component(115, 196);
					CityEngine.setByteValue(values[i - 1], entry);
					((Component[])this.slots[3])[i] = entry;
				}
				return;
			}
			case 73:
				CityEngine.setupNode((short)73, 8, 7, 0, 4, 6, 0, -1, this);
				CityEngine.initGroup(this);
				return;
			case 74:
				CityEngine.setupNode((short)74, 14, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initNode13(this);
				return;
			case 75:
				CityEngine.setupNode((short)75, 4, 0, -1, 1, 0, 0, -1, this);
				CityEngine.initLevels(this);
				return;
			case 76:
				CityEngine.setupNode((short)76, 15, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initNode13(this);
				this.mode = 0;
				return;
			case 77:
				CityEngine.setupNode((short)77, 10, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initNode9(this);
				return;
			case 78:
				// The fill is asked for zero bytes from offset 0 of a one-byte array, so a kind 78
				// node built this way starts empty.
				CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
				CityEngine.fillBytes(new byte[]{0}, 0, 0, this);
				return;
			case 80:
				CityEngine.setupNode((short)80, 7, 0, -1, 5, 0, 0, -1, this);
				CityEngine.markFresh(this);
				return;
			case 81:
				CityEngine.setupNode((short)81, 4, 0, -1, 0, -1, 0, -1, this);
				CityEngine.setVisible(true, this);
				return;
			case 83:
				CityEngine.setupNode((short)83, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 84:
				CityEngine.setupNode((short)84, 4, 0, -1, 0, -1, 0, -1, this);
				return;
			case 85:
				CityEngine.setupNode((short)85, 4, 0, -1, 0, -1, 0, -1, this);
				return;
			case 87:
			{
				// state is set to 2 before the four nine-entry arrays are created. Slot 11 holds
				// Slot entries and slots 20 to 22 hold Component entries.
				CityEngine.setupNode((short)87, 26, 0, -1, 6, 0, 0, -1, this);
				CityEngine.initSection(this);
				this.slots[11] = null;
				this.slots[22] = null;
				this.slots[21] = null;
				this.slots[20] = null;
				this.state = 2;
				this.slots[11] = new Slot[9];
				this.slots[22] = new Component[9];
				this.slots[21] = new Component[9];
				this.slots[20] = new Component[9];
				for (int i = 0; i < 9; i++)
				{
					((Slot[])this.slots[11])[i] = null;
					((Component[])this.slots[22])[i] = null;
					((Component[])this.slots[21])[i] = null;
					((Component[])this.slots[20])[i] = null;
				}
				// Children are appended in the order slot 17, slot 18, slot 9, slot 10. The slot
				// 18 child has this node as its parent, with offsets -109 and -103.
				Component child = new Component(true, true, 186);
				this.slots[17] = child;
				CityEngine.appendChild2((Component)this.slots[17], this);
				Component child2 = new Component(this, -109, -103, 9, 1, 209);
				this.slots[18] = child2;
				CityEngine.appendChild2((Component)this.slots[18], this);
				Component child3 = new Component(7);
				this.slots[9] = child3;
				CityEngine.appendChild2((Component)this.slots[9], this);
				Component child4 = new Component(98);
				this.slots[10] = child4;
				CityEngine.appendChild2((Component)this.slots[10], this);
				return;
			}
			case 88:
			{
				// Counter 6 starts at -1. Slot 16 gets six separate empty kind 78 nodes, while
				// slot 15 stays six nulls.
				CityEngine.setupNode((short)88, 18, 0, -1, 7, 0, 0, -1, this);
				CityEngine.initSection(this);
				this.slots[16] = null;
				this.slots[15] = null;
				CityEngine.setCounter(6, -1, this);
				this.slots[16] = new Component[6];
				this.slots[15] = new Component[6];
				Component child = new Component(199);
				this.slots[17] = child;
				for (int i = 0; i < 6; i++)
				{
					((Component[])this.slots[16])[i] = new Component(78);
				}
				Component child2 = new Component(true, true, 186);
				this.slots[14] = child2;
				CityEngine.appendChild2((Component)this.slots[14], this);
				// This child, at offset 0, -96, is appended between slot 14 and slot 10 but is not
				// kept in any slot of this node.
				CityEngine.appendChild2(new Component(this, 0, -96, 2, 1, 209), this);
				Component child3 = new Component(7);
				this.slots[10] = child3;
				CityEngine.appendChild2((Component)this.slots[10], this);
				Component child4 = new Component(62);
				this.slots[9] = child4;
				CityEngine.appendChild2((Component)this.slots[9], this);
				Component child5 = new Component(99);
				this.slots[11] = child5;
				CityEngine.appendChild2((Component)this.slots[11], this);
				return;
			}
			case 90:
				CityEngine.setupNode((short)90, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				this.stage = 8;
				return;
			case 91:
				CityEngine.setupNode((short)91, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 93:
				CityEngine.setupNode((short)93, 6, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				CityEngine.setShortSlot(2, (short)-1, this);
				return;
			case 94:
			{
				// Indexes 1, 3 and 4 start at -1 and short slot 0 at 51, all before
				// dispatchUpdate. The arrays are stored afterwards: a short[3], three rows of 200
				// Component entries, and a Component[4].
				CityEngine.setupNode((short)94, 6, 1, 0, 5, 1, 0, -1, this);
				this.slots[4] = null;
				this.slots[5] = null;
				this.slots[3] = null;
				CityEngine.setIndex(1, -1, this);
				this.stage = 0;
				this.state = 3;
				CityEngine.setShortSlot(0, (short)51, this);
				CityEngine.setIndex(3, -1, this);
				CityEngine.setIndex(4, -1, this);
				CityEngine.dispatchUpdate(this);
				this.slots[5] = new short[3];
				this.slots[4] = new Component[3][200];
				this.slots[3] = new Component[4];
				Component child = new Component(204);
				this.slots[2] = child;
				return;
			}
			case 96:
			{
				CityEngine.setupNode((short)96, 6, 0, -1, 1, 0, 0, -1, this);
				// Vector(0, 32) starts with capacity 0 and grows by 32 elements each time it
				// fills, rather than doubling.
				Vector vector = new Vector<>(0, 32);
				this.slots[4] = vector;
				return;
			}
			case 97:
			{
				CityEngine.setupNode((short)97, 1, 0, -1, 0, -1, 0, -1, this);
				this.slots[0] = null;
				this.phase = 3;
				// phase becomes 3, and slot 0 receives an element-by-element copy of these five
				// bytes, so the local array itself is not shared.
				byte[] defaults = new byte[5];
				defaults[0] = 7;
				defaults[1] = 3;
				defaults[2] = 4;
				defaults[3] = 5;
				defaults[4] = 8;
				this.slots[0] = new byte[5];
				for (int i = 0; i < 5; i++)
				{
					((byte[])this.slots[0])[i] = defaults[i];
				}
				return;
			}
			case 98:
			{
				CityEngine.setupNode((short)98, 2, 0, -1, 0, -1, 0, -1, this);
				Component child = new Component(120);
				this.slots[0] = child;
				return;
			}
			case 99:
				CityEngine.setupNode((short)99, 3, 0, -1, 0, -1, 0, -1, this);
				return;
			case 101:
				CityEngine.setupNode((short)101, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 102:
			case 116:
				// Types 102 and 116 give kind 102 with state 1. Component(value, 116) builds kind
				// 116 with a timer instead.
				CityEngine.setupNode((short)102, 7, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initCollections(this);
				this.state = 1;
				return;
			case 103:
				CityEngine.setupNode((short)103, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 104:
			{
				CityEngine.setupNode((short)104, 12, 1, 9, 6, 0, 0, -1, this);
				CityEngine.initTools(this);
				Component child = new Component(true, true, 186);
				this.slots[11] = child;
				CityEngine.appendChild2((Component)this.slots[11], this);
				CityEngine.appendChild2(new Component(this, 0, -96, 9, 1, 209), this);
				Component child2 = new Component(7);
				this.slots[10] = child2;
				CityEngine.appendChild2((Component)this.slots[10], this);
				return;
			}
			case 107:
				CityEngine.setupNode((short)107, 0, 0, -1, 0, -1, 0, -1, this);
				// Kind 107 has no slots and only fixed field values: mode 12, stage 5 and state
				// 39.
				this.mode = 12;
				this.stage = 5;
				this.state = 39;
				return;
			case 108:
			{
				// Same child layout as the boolean constructor's type 157 branch. It appends the
				// slot 12 child, an unkept offset child at 0, -96, then slots 10, 9 and 11.
				CityEngine.setupNode((short)108, 13, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initNode8(this);
				Component child = new Component(true, true, 186);
				this.slots[12] = child;
				CityEngine.appendChild2((Component)this.slots[12], this);
				CityEngine.appendChild2(new Component(this, 0, -96, 2, 1, 209), this);
				Component child2 = new Component(7);
				this.slots[10] = child2;
				CityEngine.appendChild2((Component)this.slots[10], this);
				Component child3 = new Component(62);
				this.slots[9] = child3;
				CityEngine.appendChild2((Component)this.slots[9], this);
				Component child4 = new Component(99);
				this.slots[11] = child4;
				CityEngine.appendChild2((Component)this.slots[11], this);
				return;
			}
			case 109:
			case 188:
				// Here type 188 builds kind 109 with counter 0 at -1. The constructors that take a
				// Component build kind 188 and call bind instead.
				CityEngine.setupNode((short)109, 2, 0, -1, 1, 0, 0, -1, this);
				CityEngine.setCounter(0, -1, this);
				return;
			case 110:
				CityEngine.setupNode((short)110, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 111:
				CityEngine.setupNode((short)111, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				CityEngine.setCounter(0, 32, this);
				return;
			case 113:
				CityEngine.setupNode((short)113, 3, 0, -1, 1, 0, 0, -1, this);
				CityEngine.initLevels(this);
				return;
			case 114:
				CityEngine.setupNode((short)114, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 115:
				CityEngine.setupNode((short)115, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 117:
				CityEngine.setupNode((short)117, 8, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initCollections(this);
				return;
			case 119:
				CityEngine.setupNode((short)119, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 120:
			{
				// Slot 5 holds a kind 2 node. setRange and the short slot 5 write run after
				// initGroup has prepared the node.
				CityEngine.setupNode((short)120, 9, 8, 0, 4, 6, 0, -1, this);
				CityEngine.initGroup(this);
				Component child = new Component(2);
				this.slots[5] = child;
				CityEngine.setRange(75, 0, -1, this);
				CityEngine.setShortSlot(5, (short)0, this);
				return;
			}
			case 121:
			{
				CityEngine.setupNode((short)121, 2, 0, -1, 3, 0, 0, -1, this);
				// Counter 1 starts at 65536 and counter 0 at 0. Slot 1 holds a Vector that grows
				// in steps of 32.
				CityEngine.setCounter(1, 65536, this);
				CityEngine.setCounter(0, 0, this);
				Vector vector = new Vector<>(0, 32);
				this.slots[1] = vector;
				return;
			}
			case 122:
				CityEngine.setupNode((short)122, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				this.stage = 8;
				return;
			case 125:
			{
				// dispatchUpdate runs while slots 1 to 4 are null. The arrays are stored only
				// afterwards.
				CityEngine.setupNode((short)125, 5, 0, -1, 10, 0, 0, -1, this);
				this.slots[1] = null;
				this.slots[3] = null;
				this.slots[4] = null;
				this.slots[2] = null;
				CityEngine.dispatchUpdate(this);
				this.slots[3] = new int[5];
				this.slots[4] = new int[5];
				int[] counters = new int[5];
				for (int i = 0; i < 5; i++)
				{
					counters[i] = 0;
				}
				this.slots[2] = counters;
				this.slots[1] = new Cell[500];
				for (int i = 0; i < 5; i++)
				{
					((int[])this.slots[2])[i] = 0;
				}
				// new Cell[500] alone holds only nulls, so each of the 500 entries gets its own
				// Cell object.
				for (int i = 0; i < 500; i++)
				{
					((Cell[])this.slots[1])[i] = new Cell();
				}
				return;
			}
			case 127:
				CityEngine.setupNode((short)127, 9, 0, -1, 9, 0, 0, -1, this);
				CityEngine.initSection(this);
				return;
			case 128:
			{
				// initWithKind receives 118. Its array slots are cleared before dispatchUpdate and
				// filled after it.
				CityEngine.setupNode((short)128, 37, 5, 0, 3, 6, 0, -1, this);
				CityEngine.initWithKind(118, this);
				this.slots[17] = null;
				this.slots[35] = null;
				this.slots[16] = null;
				this.slots[15] = null;
				this.slots[29] = null;
				this.slots[27] = null;
				CityEngine.dispatchUpdate(this);
				// Slot 17 is four rows of five Component entries. The slot 21 child is a kind 186
				// node built with first true and second false, and is appended. The slot 28 child
				// is kept but not appended.
				this.slots[17] = new Component[4][5];
				this.slots[35] = new Component[3];
				this.slots[16] = new Component[3];
				this.slots[15] = new Component[3];
				this.slots[29] = new Component[5];
				Component child = new Component(true, false, 186);
				this.slots[21] = child;
				CityEngine.appendChild2((Component)this.slots[21], this);
				Component child2 = new Component(152);
				this.slots[28] = child2;
				return;
			}
			case 129:
			case 130:
			case 175:
			case 180:
			case 210:
				CityEngine.setupNode((short)175, 3, 1, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				return;
			case 131:
				CityEngine.setupNode((short)131, 7, 0, -1, 6, 0, 0, -1, this);
				// Here type 131 fixes the timer at 3000. Component(value, 131) builds kind 116
				// with the timer taken from value.
				CityEngine.setTimer(3000, this);
				return;
			case 133:
				CityEngine.setupNode((short)133, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 134:
				CityEngine.setupNode((short)134, 1, 0, -1, 0, -1, 0, -1, this);
				this.slots[0] = null;
				// phase 1 and stage 10 are set, then slot 0 gets nine flags, all false.
				this.phase = 1;
				this.stage = 10;
				this.slots[0] = new boolean[9];
				return;
			case 135:
				CityEngine.setupNode((short)135, 1, 0, -1, 0, -1, 0, -1, this);
				this.mode = 255;
				return;
			case 137:
				CityEngine.setupNode((short)137, 21, 5, 0, 4, 6, 0, -1, this);
				CityEngine.initLevel(126, this);
				return;
			case 138:
				CityEngine.setupNode((short)138, 8, 0, -1, 5, 0, 0, -1, this);
				CityEngine.markFresh(this);
				return;
			case 139:
				CityEngine.setupNode((short)139, 10, 9, 0, 4, 5, 0, -1, this);
				CityEngine.initGrid(this);
				// Int slots 2 and 3 start at -1. Short slots 8 and 5 get 1 and 0 after initGrid.
				CityEngine.setIntSlot(2, -1, this);
				CityEngine.setIntSlot(3, -1, this);
				CityEngine.setShortSlot(8, (short)1, this);
				CityEngine.setShortSlot(5, (short)0, this);
				return;
			case 142:
				CityEngine.setupNode((short)142, 1, 0, -1, 0, -1, 0, -1, this);
				return;
			case 143:
			case 157:
				// Types 143 and 157 give kind 143 with resetBuffer only. Component(flag, 157)
				// builds kind 157 with five children.
				CityEngine.setupNode((short)143, 10, 1, 9, 6, 0, 0, -1, this);
				CityEngine.resetBuffer(this);
				return;
			case 146:
			case 176:
				CityEngine.setupNode((short)146, 8, 0, -1, 0, -1, 0, -1, this);
				this.slots[2] = null;
				// Types 146 and 176 give kind 146 with 50 empty Slot entries in slot 2.
				// Component(source, 176) builds kind 176 with more arrays.
				this.slots[2] = new Slot[50];
				return;
			case 147:
				CityEngine.setupNode((short)147, 6, 10, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				CityEngine.setShortSlot(2, (short)-1, this);
				CityEngine.setShortSlot(9, (short)-1, this);
				return;
			case 148:
				CityEngine.setupNode((short)148, 1, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initBuffer(this);
				return;
			case 151:
				CityEngine.setupNode((short)151, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 152:
				CityEngine.setupNode((short)152, 8, 9, 0, 4, 6, 0, -1, this);
				// Here initFlagged always receives true. Component(flag, 152) passes the caller's
				// flag.
				CityEngine.initFlagged(true, this);
				return;
			case 154:
				CityEngine.setupNode((short)154, 10, 11, 0, 2, 5, 0, -1, this);
				CityEngine.initWorld(this);
				return;
			case 155:
				CityEngine.setupNode((short)155, 7, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initCollections(this);
				return;
			case 160:
			{
				CityEngine.setupNode((short)160, 3, 0, -1, 1, 0, 0, -1, this);
				CityEngine.setCounter(0, 3, this);
				Component child = new Component(203);
				this.slots[1] = child;
				Component child2 = new Component(203);
				this.slots[2] = child2;
				return;
			}
			case 161:
			{
				CityEngine.setupNode((short)161, 2, 0, -1, 0, -1, 0, -1, this);
				this.slots[1] = null;
				Component child = new Component(178);
				this.slots[0] = child;
				// Writes this node into slot 2 of CityEngine.currentNode. currentNode must
				// therefore be set, and have at least three slots, before a type 161 node is
				// built.
				CityEngine.currentNode.slots[2] = this;
				Element[] elements = new Element[1];
				for (int i = 0; i < 1; i++)
				{
					elements[i] = new Element(3);
				}
				this.slots[1] = elements;
				return;
			}
			case 162:
				CityEngine.setupNode((short)162, 9, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initNode8(this);
				return;
			case 163:
				CityEngine.setupNode((short)163, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				this.stage = 8;
				return;
			case 166:
			{
				CityEngine.setupNode((short)166, 3, 0, -1, 0, -1, 0, -1, this);
				String text = new String();
				this.slots[1] = text;
				this.slots[0] = null;
				return;
			}
			case 168:
				CityEngine.setupNode((short)168, 1, 0, -1, 11, 0, 0, -1, this);
				CityEngine.initBuffer(this);
				// After initBuffer, the capacity is set to 32768. Type 148 shares the layout but
				// keeps whatever initBuffer set.
				CityEngine.setCapacity(32768, this);
				return;
			case 169:
				CityEngine.setupNode((short)169, 2, 0, -1, 20, 0, 0, -1, this);
				CityEngine.resetState(this);
				return;
			case 171:
				CityEngine.setupNode((short)171, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 174:
				CityEngine.setupNode((short)174, 7, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initCollections(this);
				this.state = 2;
				return;
			case 177:
			{
				CityEngine.setupNode((short)177, 14, 0, -1, 5, 0, 0, -1, this);
				CityEngine.initCollections(this);
				this.slots[13] = null;
				this.state = 3;
				// Slot 9 is looked up from the root's getChild16 node and is not created here.
				// Slots 11 and 12 are new nodes, and only slot 12 is appended.
				Component child = CityEngine.lookupChild(CityEngine.getChild16(CityEngine.currentRoot()));
				this.slots[9] = child;
				Component child2 = new Component(11);
				this.slots[11] = child2;
				Component child3 = new Component(this, -104, -104, 9, 1, 209);
				this.slots[12] = child3;
				CityEngine.appendChild2((Component)this.slots[12], this);
				this.slots[13] = new Component[3];
				return;
			}
			case 178:
				CityEngine.setupNode((short)178, 3, 0, -1, 1, 0, 0, -1, this);
				this.slots[1] = new Component[1];
				this.slots[2] = new int[1];
				return;
			case 182:
				CityEngine.setupNode((short)182, 10, 1, 9, 6, 0, 0, -1, this);
				CityEngine.initTools(this);
				return;
			case 185:
				CityEngine.setupNode((short)185, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 189:
				CityEngine.setupNode((short)189, 4, 0, -1, 0, -1, 0, -1, this);
				this.phase = 3;
				return;
			case 191:
				CityEngine.setupNode((short)191, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 192:
				CityEngine.setupNode((short)192, 2, 0, -1, 3, 0, 0, -1, this);
				this.slots[1] = null;
				this.phase = 1;
				CityEngine.setCounter(1, 0, this);
				return;
			case 193:
			{
				CityEngine.setupNode((short)193, 1, 0, -1, 0, -1, 0, -1, this);
				this.stage = 1;
				Component child = new Component(134);
				this.slots[0] = child;
				return;
			}
			case 194:
				CityEngine.setupNode((short)194, 1, 0, -1, 2, 0, 0, -1, this);
				this.stage = 0;
				CityEngine.setCounter(0, 3, this);
				return;
			case 195:
				CityEngine.setupNode((short)195, 10, 7, 0, 2, 5, 0, -1, this);
				CityEngine.initGrid(this);
				return;
			case 198:
				CityEngine.setupNode((short)198, 5, 0, -1, 0, -1, 0, -1, this);
				this.slots[3] = null;
				this.slots[4] = null;
				this.slots[2] = null;
				this.slots[1] = null;
				// phase becomes 6. The four arrays are allocated before the loop, so resetEntry
				// runs for indexes 0 to 4 with all of them already in place.
				this.phase = 6;
				this.slots[3] = new int[20];
				this.slots[4] = new int[5];
				this.slots[2] = new int[5];
				this.slots[1] = new byte[5];
				for (int i = 0; i < 5; i++)
				{
					CityEngine.resetEntry((byte)i, this);
				}
				return;
			case 199:
				CityEngine.setupNode((short)199, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 200:
			{
				CityEngine.setupNode((short)200, 16, 5, 0, 2, 6, 0, -1, this);
				CityEngine.initWithKind(114, this);
				Component child = new Component(false, false, 186);
				this.slots[14] = child;
				CityEngine.appendChild2((Component)this.slots[14], this);
				return;
			}
			case 201:
				CityEngine.setupNode((short)201, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 202:
				CityEngine.setupNode((short)202, 4, 2, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				this.slots[3] = new short[3];
				return;
			case 203:
				CityEngine.setupNode((short)203, 5, 0, -1, 5, 0, 0, -1, this);
				this.slots[2] = null;
				CityEngine.setCounter(1, 0, this);
				CityEngine.setCounter(2, 5, this);
				return;
			case 204:
				CityEngine.setupNode((short)204, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				CityEngine.setCounter(0, 32, this);
				return;
			case 205:
				CityEngine.setupNode((short)205, 10, 1, 9, 6, 0, 0, -1, this);
				CityEngine.initPanel(this);
				return;
			case 207:
				CityEngine.setupNode((short)207, 5, 0, -1, 0, -1, 0, -1, this);
				this.slots[1] = null;
				this.slots[1] = new Component[50];
				return;
			case 208:
			{
				CityEngine.setupNode((short)208, 21, 7, 0, 5, 6, 0, -1, this);
				CityEngine.initBody(this);
				this.slots[7] = null;
				CityEngine.setIntValue(1, 3, this);
				this.slots[10] = null;
				this.slots[9] = null;
				this.slots[11] = null;
				this.slots[13] = null;
				this.slots[16] = null;
				this.slots[12] = null;
				CityEngine.setShortSlot(6, (short)4, this);
				CityEngine.setIntValue(3, 5, this);
				CityEngine.setIntValue(2, 6, this);
				CityEngine.setIntValue(4, 4, this);
				// These reads follow the setIntValue calls for indexes 2 and 4, with values 6 and
				// 4. Allocating the arrays before those calls would size them from whatever those
				// entries held earlier.
				Component[] children = new Component[CityEngine.getIntValue(2, this)];
				this.slots[10] = children;
				Component[] children2 = new Component[CityEngine.getIntValue(4, this)];
				this.slots[16] = children2;
				this.slots[9] = new Component[3];
				this.slots[11] = new Component[5];
				this.slots[12] = new Component[5];
				this.slots[13] = new Component[2];
				return;
			}
			case 214:
				CityEngine.setupNode((short)214, 3, 0, -1, 1, 1, 0, -1, this);
				this.slots[2] = null;
				// Slot 2 becomes the table 0, 1, ..., 38, where each entry equals its index, and
				// index 0 is then set to 39.
				this.slots[2] = new int[39];
				for (int i = 0; i < 39; i++)
				{
					((int[])this.slots[2])[i] = i;
				}
				CityEngine.setIndex(0, 39, this);
				return;
			case 216:
				CityEngine.setupNode((short)216, 2, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				this.stage = 8;
				return;
			case 218:
				CityEngine.setupNode((short)218, 3, 0, -1, 0, -1, 0, -1, this);
				return;
			case 219:
				CityEngine.setupNode((short)219, 1, 0, -1, 1, 0, 0, -1, this);
				return;
			case 220:
				CityEngine.setupNode((short)220, 7, 3, 0, 1, 4, 0, -1, this);
				CityEngine.initHeader(this);
				this.slots[6] = new int[1];
				return;
			case 221:
				CityEngine.setupNode((short)221, 3, 0, -1, 0, -1, 0, -1, this);
				CityEngine.refresh(this);
				return;
			case 223:
				CityEngine.setupNode((short)223, 0, 0, -1, 0, -1, 0, -1, this);
				return;
			case 225:
			{
				CityEngine.setupNode((short)225, 9, 1, 0, 6, 1, 0, -1, this);
				this.slots[8] = null;
				CityEngine.setShortSlot(0, (short)0, this);
				this.phase = 1;
				CityEngine.setIndex(4, -1, this);
				CityEngine.setIndex(5, -1, this);
				CityEngine.setIndex(1, -1, this);
				CityEngine.setIndex(2, -1, this);
				CityEngine.setIndex(3, -1, this);
				// Slots 6 and 4 are built from the kind 6 node in slot 7, so slot 7 must exist
				// before them. The type 57 child in slot 5 gets a link back to this node.
				Component child = new Component(207);
				this.slots[2] = child;
				Component child2 = new Component(6);
				this.slots[7] = child2;
				Component child3 = new Component((Component)this.slots[7], 180);
				this.slots[6] = child3;
				Component child4 = new Component((Component)this.slots[7], 130);
				this.slots[4] = child4;
				this.slots[8] = new int[3];
				Component child5 = new Component(57);
				this.slots[5] = child5;
				((Component)this.slots[5]).slots[5] = this;
				return;
			}
			case 228:
			case 230:
				CityEngine.setupNode((short)230, 9, 0, -1, 6, 0, 0, -1, this);
				CityEngine.initSection(this);
				return;
			case 235:
			{
				CityEngine.setupNode((short)235, 28, 5, 0, 2, 6, 0, -1, this);
				// Seven array slots are cleared and then given fresh arrays of 3, 9, 9, 6, 6, 6
				// and 3 entries. Only the type 98 child in slot 16 is appended.
				CityEngine.initLayers(136, this);
				this.slots[21] = null;
				this.slots[27] = null;
				this.slots[19] = null;
				this.slots[18] = null;
				this.slots[24] = null;
				this.slots[17] = null;
				this.slots[23] = null;
				this.slots[21] = new Component[3];
				this.slots[27] = new Component[9];
				this.slots[19] = new Component[9];
				this.slots[18] = new Component[6];
				this.slots[24] = new Component[6];
				this.slots[17] = new Component[6];
				this.slots[23] = new Component[3];
				Component child = new Component(98);
				this.slots[16] = child;
				CityEngine.appendChild2((Component)this.slots[16], this);
				return;
			}
			case 237:
				CityEngine.setupNode((short)237, 3, 0, -1, 2, 0, 0, -1, this);
				this.slots[1] = null;
				// stage and state start at 2 and counter 0 at 3. Slot 1 becomes a one-byte array
				// holding 0, and counter 1 is set to 1 afterwards.
				this.stage = 2;
				this.state = 2;
				CityEngine.setCounter(0, 3, this);
				this.slots[1] = new byte[1];
				for (int i = 0; i < 1; i++)
				{
					((byte[])this.slots[1])[i] = (byte)i;
				}
				CityEngine.setCounter(1, 1, this);
				return;
			case 240:
				CityEngine.setupNode((short)240, 1, 0, -1, 0, -1, 0, -1, this);
				return;
			case 243:
			{
				CityEngine.setupNode((short)243, 4, 0, -1, 0, -1, 0, -1, this);
				CityEngine.refresh(this);
				Component child = new Component(223);
				this.slots[3] = child;
				return;
			}
			default:
			{
				// Any type without a case lands here and builds kind 244. Short field 2 is zeroed
				// before dispatchUpdate, and state becomes 3 after it.
				CityEngine.setupNode((short)244, 22, 3, 8, 6, 0, 0, -1, this);
				CityEngine.initCollections(this);
				CityEngine.setShortField(2, (short)0, this);
				CityEngine.dispatchUpdate(this);
				this.state = 3;
				Component child = CityEngine.getChild16(CityEngine.currentRoot());
				this.slots[15] = child;
				Component child2 = new Component(11);
				this.slots[17] = child2;
				Component child3 = new Component(this, 222);
				this.slots[12] = child3;
				Component child4 = new Component(this, 215);
				this.slots[14] = child4;
				// Slot 21 is a kind 69 node wrapping the slot 14 child. activate runs on it only
				// after both exist.
				Component child5 = new Component((Component)this.slots[14], 69);
				this.slots[21] = child5;
				CityEngine.activate((Component)this.slots[21]);
				// Type 24 gives this child nine slots, one more than the kind 209 offset children
				// in the other cases. It is the only child appended here.
				Component child6 = new Component(this, -109, -11, 9, 8, 24);
				this.slots[13] = child6;
				CityEngine.appendChild2((Component)this.slots[13], this);
				return;
			}
		}
	}

	public Component(final int value, final int type)
	{
		// value means something different for each type: a counter start, a kind for initWithKind,
		// initLayers or initLevel, a timer, an array length, or an integer to format into bytes.
		switch (type)
		{
			case 48:
			{
				// value goes to int value 2 after initWithKind(120). The kind 186 child in slot 12
				// is built with both flags false and then appended.
				CityEngine.setupNode((short)48, 15, 5, 0, 3, 6, 0, -1, this);
				CityEngine.initWithKind(120, this);
				CityEngine.setIntValue(2, value, this);
				Component child = new Component(false, false, 186);
				this.slots[12] = child;
				CityEngine.appendChild2((Component)this.slots[12], this);
				return;
			}
			case 68:
			case 118:
				CityEngine.setupNode((short)118, 3, 0, -1, 1, 0, 0, -1, this);
				// Counter 0 takes value and stage is always 4. phase ends as 1 when isFlagSet
				// returns true and 0 otherwise.
				CityEngine.setCounter(0, value, this);
				this.stage = 4;
				this.phase = 1;
				this.phase = (short)(CityEngine.isFlagSet() ? 1 : 0);
				return;
			case 78:
			{
				CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
				byte[] buffer = new byte[16];
				// formatInt writes into the 16-byte buffer and returns a start index. fillBytes
				// then takes the 16 - start bytes from that index to the end, so a start of 13
				// copies 3 bytes.
				int start = CityEngine.formatInt(buffer, value);
				CityEngine.fillBytes(buffer, start, 16 - start, this);
				return;
			}
			case 82:
			case 124:
			case 128:
			case 200:
			case 239:
				// These five types share kind 239, with value passed on to initWithKind.
				// Component(int) gives 128 and 200 their own kinds and children.
				CityEngine.setupNode((short)239, 12, 5, 0, 2, 6, 0, -1, this);
				CityEngine.initWithKind(value, this);
				return;
			case 116:
			case 131:
				CityEngine.setupNode((short)116, 7, 0, -1, 6, 0, 0, -1, this);
				CityEngine.setTimer(value, this);
				return;
			case 173:
				CityEngine.setupNode((short)173, 3, 0, -1, 1, 0, 0, -1, this);
				CityEngine.setCounter(0, value, this);
				this.stage = 4;
				this.phase = 1;
				this.phase = (short)(CityEngine.isFlagSet() ? 1 : 0);
				return;
			case 183:
			case 211:
			case 235:
				CityEngine.setupNode((short)211, 14, 5, 0, 2, 6, 0, -1, this);
				CityEngine.initLayers(value, this);
				return;
			case 187:
				CityEngine.setupNode((short)187, 0, 0, -1, 0, -1, 0, -1, this);
				// Sets counter 0 of CityEngine.currentNode, not of this node, which has no slots.
				CityEngine.setCounter(0, value, CityEngine.currentNode);
				return;
			case 196:
				CityEngine.setupNode((short)196, 2, 0, -1, 0, -1, 0, -1, this);
				this.slots[1] = null;
				this.slots[0] = null;
				this.phase = 0;
				// Both arrays get value entries. A value of 0 gives empty arrays, and a negative
				// value throws NegativeArraySizeException.
				this.slots[1] = new Component[value];
				this.slots[0] = new byte[value];
				return;
			case 208:
			case 226:
				CityEngine.setupNode((short)226, 8, 5, 0, 2, 6, 0, -1, this);
				CityEngine.initBody(this);
				this.slots[7] = null;
				// Types 208 and 226 give kind 226, with int value 1 taken from value.
				// Component(208) instead builds kind 208 with six array slots.
				CityEngine.setIntValue(1, value, this);
				return;
			case 228:
			{
				CityEngine.setupNode((short)228, 16, 0, -1, 7, 0, 0, -1, this);
				CityEngine.initSection(this);
				// Counter 6 takes value. Children are appended in the order slot 12, slot 13, slot
				// 9, while the kind 171 child in slot 15 is kept but not appended.
				CityEngine.setCounter(6, value, this);
				Component child = new Component(171);
				this.slots[15] = child;
				this.state = 2;
				Component child2 = new Component(true, true, 186);
				this.slots[12] = child2;
				CityEngine.appendChild2((Component)this.slots[12], this);
				Component child3 = new Component(this, -109, 11, 9, 4, 209);
				this.slots[13] = child3;
				CityEngine.appendChild2((Component)this.slots[13], this);
				Component child4 = new Component(7);
				this.slots[9] = child4;
				CityEngine.appendChild2((Component)this.slots[9], this);
				return;
			}
			default:
				// Any other type builds kind 159, with value passed to initLevel.
				CityEngine.setupNode((short)159, 20, 5, 0, 4, 6, 0, -1, this);
				CityEngine.initLevel(value, this);
				return;
		}
	}

	public Component(final int first, final int second, final int size, final int unused)
	{
		// The last int is not read. Counters 4, 5 and 3 take first, second and size, and counters
		// 1 and 2 start at -1.
		CityEngine.setupNode((short)34, 5, 0, -1, 7, 0, 0, -1, this);
		this.slots[4] = null;
		CityEngine.setCounter(4, first, this);
		CityEngine.setCounter(5, second, this);
		CityEngine.setCounter(3, size, this);
		CityEngine.setCounter(1, -1, this);
		CityEngine.setCounter(2, -1, this);
		// Holds two ints for each cell of a size-by-size grid, so size 10 gives 200 entries. The
		// product is computed in int: size 32768 overflows to a negative length, and the
		// allocation throws.
		this.slots[4] = new int[size * size * 2];
	}

	public Component(final int[] shape, final int type)
	{
		// Type 181 builds kind 181 with three slots. Any other type builds kind 136 with two. Both
		// pass shape to setShapeFromInts.
		if (type != 181)
		{
			CityEngine.setupNode((short)136, 2, 3, 0, 0, -1, 0, -1, this);
			CityEngine.setShapeFromInts(shape, this);
			return;
		}
		CityEngine.setupNode((short)181, 3, 3, 0, 0, -1, 0, -1, this);
		CityEngine.setShapeFromInts(shape, this);
	}

	public Component(final byte state, final int value, final int unused)
	{
		// Same counter and phase setup as Component(value, 68), and state is then set from the
		// byte. The last int is not read.
		CityEngine.setupNode((short)68, 3, 0, -1, 1, 0, 0, -1, this);
		CityEngine.setCounter(0, value, this);
		this.stage = 4;
		this.phase = 1;
		this.phase = (short)(CityEngine.isFlagSet() ? 1 : 0);
		this.state = state;
	}

	public Component(final byte[] bytes)
	{
		CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
		// Copies bytes from offset 0 for the length that cStringLength reports for the same array.
		CityEngine.fillBytes(bytes, 0, CityEngine.cStringLength(bytes), this);
	}

	public Component(final byte value, final int type)
	{
		// Type 78 formats the byte into a kind 78 node, and type 100 stores it as phase. Any other
		// type builds kind 14, with the byte as stage and phase 6.
		if (type == 78)
		{
			CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
			byte[] buffer = new byte[16];
			int start = CityEngine.formatInt(buffer, value);
			CityEngine.fillBytes(buffer, start, 16 - start, this);
		}
		else if (type == 100)
		{
			CityEngine.setupNode((short)100, 0, 0, -1, 0, -1, 0, -1, this);
			this.phase = value;
		}
		else
		{
			CityEngine.setupNode((short)14, 1, 0, -1, 6, 0, 0, -1, this);
			this.stage = value;
			this.phase = 6;
		}
	}

	public Component(final short state, final short mode, final byte phase, final byte stage)
	{
		// Kind 172 takes all four short fields directly from the arguments, with no further setup.
		CityEngine.setupNode((short)172, 1, 0, -1, 0, -1, 0, -1, this);
		this.state = state;
		this.mode = mode;
		this.phase = phase;
		this.stage = stage;
	}

	public Component(final boolean flag, final int type)
	{
		// Types 81, 157, 152 and 7 each build their own kind, with flag applied by a kind-specific
		// call. Any other type falls through to kind 238.
		if (type == 81)
		{
			CityEngine.setupNode((short)81, 4, 0, -1, 0, -1, 0, -1, this);
			CityEngine.setVisible(flag, this);
		}
		else if (type == 157)
		{
			CityEngine.setupNode((short)157, 15, 2, 9, 6, 0, 0, -1, this);
			CityEngine.resetBuffer(this);
			Component child = new Component(true, true, 186);
			this.slots[13] = child;
			CityEngine.appendChild2((Component)this.slots[13], this);
			Component child2 = new Component(this, 0, -96, 9, 1, 209);
			this.slots[14] = child2;
			CityEngine.appendChild2((Component)this.slots[14], this);
			// Short field 1 records flag as 1 or 0. This happens after the first two children are
			// appended and before the other three are built.
			CityEngine.setShortField(1, (short)(flag ? 1 : 0), this);
			Component child3 = new Component(7);
			this.slots[11] = child3;
			CityEngine.appendChild2((Component)this.slots[11], this);
			Component child4 = new Component(62);
			this.slots[10] = child4;
			CityEngine.appendChild2((Component)this.slots[10], this);
			Component child5 = new Component(99);
			this.slots[12] = child5;
			CityEngine.appendChild2((Component)this.slots[12], this);
		}
		else if (type == 152)
		{
			CityEngine.setupNode((short)152, 8, 9, 0, 4, 6, 0, -1, this);
			CityEngine.initFlagged(flag, this);
		}
		else if (type == 7)
		{
			CityEngine.setupNode((short)7, 4, 0, -1, 0, -1, 0, -1, this);
			CityEngine.setEnabled(flag, this);
		}
		else
		{
			// Here the flag is stored in mode as 1 or 0, after resetAlt has run.
			CityEngine.setupNode((short)238, 16, 2, 9, 6, 0, 0, -1, this);
			CityEngine.resetAlt(this);
			this.mode = (short)(flag ? 1 : 0);
			// Both children are built before either is appended. The appended order is slot 13,
			// then slot 15, followed by slots 11, 10 and 12.
			Component child = new Component(false, true, 186);
			this.slots[13] = child;
			Component child2 = new Component(this, 0, 0, 2, 2, 209);
			this.slots[15] = child2;
			CityEngine.appendChild2((Component)this.slots[13], this);
			CityEngine.appendChild2((Component)this.slots[15], this);
			Component child3 = new Component(7);
			this.slots[11] = child3;
			CityEngine.appendChild2((Component)this.slots[11], this);
			Component child4 = new Component(62);
			this.slots[10] = child4;
			CityEngine.appendChild2((Component)this.slots[10], this);
			Component child5 = new Component(99);
			this.slots[12] = child5;
			CityEngine.appendChild2((Component)this.slots[12], this);
		}
	}

	public Component(final boolean first, final boolean second, final int type)
	{
		switch (type)
		{
			case 186:
			{
				// The two booleans go to stage and phase as 1 or 0, and counter 1 starts at 0.
				// Slot 8 is cleared explicitly.
				CityEngine.setupNode((short)186, 10, 0, -1, 2, 0, 0, -1, this);
				this.slots[8] = null;
				this.stage = (short)(first ? 1 : 0);
				this.phase = (short)(second ? 1 : 0);
				CityEngine.setCounter(1, 0, this);
				break;
			}
			default:
			{
				// Any other type builds kind 124. The booleans go to short slots 5 and 6, and slot
				// 13 gets eight empty Component entries.
				CityEngine.setupNode((short)124, 15, 7, 0, 2, 6, 0, -1, this);
				CityEngine.initWithKind(114, this);
				this.slots[13] = null;
				CityEngine.setShortSlot(5, (short)(first ? 1 : 0), this);
				CityEngine.setShortSlot(6, (short)(second ? 1 : 0), this);
				this.slots[13] = new Component[8];
			}
		}
	}

	public Component(final byte state, final int width, final int height, final int unused)
	{
		// Kind 47 takes its size from width and height and its state from the byte. The last int
		// is not read.
		CityEngine.setupNode((short)47, 2, 0, -1, 0, -1, 0, -1, this);
		CityEngine.setSize(width, height, this);
		this.state = state;
	}

	public Component(final byte value, final boolean flag)
	{
		// Kind 82 is built through initWithKind(134). value goes to short slot 6 and flag to short
		// slot 5, and the slot 14 and slot 12 children are appended in that order.
		CityEngine.setupNode((short)82, 17, 7, 0, 2, 6, 0, -1, this);
		CityEngine.initWithKind(134, this);
		CityEngine.setShortSlot(6, (short)value, this);
		CityEngine.setShortSlot(5, (short)(flag ? 1 : 0), this);
		Component child = new Component(true, true, 186);
		this.slots[14] = child;
		CityEngine.appendChild2((Component)this.slots[14], this);
		Component child2 = new Component(98);
		this.slots[12] = child2;
		CityEngine.appendChild2((Component)this.slots[12], this);
	}

	public Component(final short value)
	{
		// Builds a kind 78 node from the short, the same way the int and byte constructors format
		// their numbers.
		CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
		byte[] buffer = new byte[16];
		int start = CityEngine.formatInt(buffer, value);
		CityEngine.fillBytes(buffer, start, 16 - start, this);
	}

	public Component(final int offset, final Component owner, final boolean flag)
	{
		CityEngine.setupNode((short)106, 10, 0, -1, 3, 0, 0, -1, this);
		this.slots[2] = null;
		this.slots[1] = null;
		// Counter 0 is 25 more than offset, so an offset of 5 gives 30. Counters 1 and 2 start at
		// -1.
		CityEngine.setCounter(0, 25 + offset, this);
		this.slots[4] = owner;
		CityEngine.setCounter(1, -1, this);
		CityEngine.setCounter(2, -1, this);
		this.stage = (short)(flag ? 1 : 0);
		this.phase = 1;
		// dispatchUpdate runs while slots 1 and 2 are still null. The two 6816-entry arrays are
		// stored after it.
		CityEngine.dispatchUpdate(this);
		this.slots[2] = new byte[6816];
		this.slots[1] = new boolean[6816];
		// Every byte of slot 2 starts at 102 and every flag in slot 1 at false. The two arrays
		// have the same length.
		for (int i = 0; i < 6816; i++)
		{
			((byte[])this.slots[2])[i] = 102;
		}
		for (int i = 0; i < ((boolean[])this.slots[1]).length; i++)
		{
			((boolean[])this.slots[1])[i] = false;
		}
		// Slot 5 is a kind 35 node tied to this one through linkNext. Slots 6 and 7 are two
		// separate kind 229 nodes, each sized -1 by -1.
		Component child = new Component(this, 35);
		this.slots[5] = child;
		Component child2 = new Component(-1, -1, 229);
		this.slots[6] = child2;
		Component child3 = new Component(-1, -1, 229);
		this.slots[7] = child3;
	}

	public Component(final Component first, final Component second, final Slot drawable)
	{
		CityEngine.setupNode((short)210, 9, 2, 0, 1, 3, 0, -1, this);
		CityEngine.initHeader(this);
		this.slots[7] = null;
		this.slots[8] = null;
		// first, second and drawable go to slots 6, 5 and 4, in that order. The two 5x5 tables are
		// allocated after the header is set up.
		this.slots[6] = first;
		this.slots[5] = second;
		this.slots[4] = drawable;
		this.slots[7] = new int[5][5];
		this.slots[8] = new int[5][5];
		// Slot 7 holds -16 * row + 7 * column and slot 8 holds -4 * row - 14 * column. Row 2,
		// column 3 gives -32 + 21 = -11 and -8 - 42 = -50, and row 0, column 0 is 0 in both.
		for (int row = 0; row < 5; row++)
		{
			for (int column = 0; column < 5; column++)
			{
				((int[][])this.slots[7])[row][column] = -row * 16 - -column * 7;
				((int[][])this.slots[8])[row][column] = -row * 4 + -column * 14;
			}
		}
	}

	public Component(final Component parent, final int first, final int second, final int third, final int fourth, final int type)
	{
		// Type 24 builds kind 24 with nine slots. Any other type builds kind 209 with eight. Both
		// hand the parent and the four ints to setParentAndNext.
		if (type != 24)
		{
			CityEngine.setupNode((short)209, 8, 0, -1, 4, 1, 0, -1, this);
			CityEngine.setParentAndNext(parent, first, second, third, fourth, this);
			return;
		}
		CityEngine.setupNode((short)24, 9, 0, -1, 4, 1, 0, -1, this);
		CityEngine.setParentAndNext(parent, first, second, third, fourth, this);
	}

	public Component(final Component node, final Slot slot, final int type)
	{
		// The cases differ only in setupNode's numbers: 12 for kinds 59 and 126, 13 for 105, 5 for
		// 234, and 6 with eight slots for 145. Any other type builds kind 149 with 3.
		switch (type)
		{
			case 59:
			{
				CityEngine.setupNode((short)59, 5, 12, 0, 0, -1, 0, -1, this);
				CityEngine.setBoundsForNode(node, slot, this);
				break;
			}
			case 126:
			{
				CityEngine.setupNode((short)126, 5, 12, 0, 0, -1, 0, -1, this);
				CityEngine.setBoundsForNode(node, slot, this);
				break;
			}
			case 105:
			{
				CityEngine.setupNode((short)105, 5, 13, 0, 0, -1, 0, -1, this);
				CityEngine.setBoundsForNode(node, slot, this);
				break;
			}
			case 234:
			{
				CityEngine.setupNode((short)234, 5, 5, 0, 0, -1, 0, -1, this);
				CityEngine.setBoundsForNode(node, slot, this);
				break;
			}
			case 145:
			{
				CityEngine.setupNode((short)145, 8, 6, 0, 0, -1, 0, -1, this);
				CityEngine.setBoundsForNode(node, slot, this);
				break;
			}
			default:
			{
				CityEngine.setupNode((short)149, 5, 3, 0, 0, -1, 0, -1, this);
				CityEngine.setBoundsForNode(node, slot, this);
				break;
			}
		}
	}

	public Component(final Component parent, final boolean flag, final int type)
	{
		if (type == 206)
		{
			CityEngine.setupNode((short)206, 3, 0, -1, 2, 0, 0, -1, this);
			CityEngine.setParent(parent, this);
			// Kind 206 stores flag as state, 1 or 0, after setParent.
			this.state = (short)(flag ? 1 : 0);
			return;
		}
		if (type == 60)
		{
			CityEngine.setupNode((short)60, 3, 0, -1, 0, -1, 0, -1, this);
			CityEngine.setSource(parent, flag, this);
			return;
		}
		if (type == 10)
		{
			// Counter 1 is set to 8000, counter 5 to 16, mode to 9 and state to 1, all before
			// dispatchUpdate. The six children are built only when flag is true; with flag false
			// their slots are not filled here.
			CityEngine.setupNode((short)10, 9, 0, -1, 6, 0, 0, -1, this);
			this.slots[6] = parent;
			CityEngine.setCounter(1, 8000, this);
			this.mode = 9;
			this.state = 1;
			CityEngine.setCounter(5, 16, this);
			CityEngine.dispatchUpdate(this);
			if (flag)
			{
				Component child = new Component(36);
				this.slots[1] = child;
				Component child2 = new Component(194);
				this.slots[7] = child2;
				Component child3 = new Component(53);
				this.slots[8] = child3;
				Component child4 = new Component(237);
				this.slots[5] = child4;
				// Slot 2 is a kind 60 node whose source is this node's parent, set with
				// setSource's flag true.
				Component child5 = new Component(parent, 60);
				this.slots[2] = child5;
				Component child6 = new Component(81);
				this.slots[3] = child6;
			}
			return;
		}
		// Any other type builds kind 179 with code 0 set to 0 and counter 2 set to 9.
		CityEngine.setupNode((short)179, 5, 1, 3, 3, 0, 0, -1, this);
		CityEngine.setParent(parent, this);
		CityEngine.setCode(0, (short)0, this);
		int modeValue;
		// mode is the inverse of flag: true gives 0 and false gives 1.
		if (flag)
		{
			modeValue = 0;
		}
		else
		{
			modeValue = 1;
		}
		this.mode = (short)modeValue;
		CityEngine.setCounter(2, 9, this);
		final Component session = CityEngine.getChild16(CityEngine.currentRoot());
		final Component city = CityEngine.resolveRef(session);
		// Slot 4 binds a fresh kind 121 node with index -1 through the type 188 branch.
		Component child = new Component(new Component(121), 188);
		this.slots[4] = child;
		// Only flag true, which gives mode 0, computes state: 1 when checkRect accepts target
		// against the city owner's rect, width and height, else 0. With flag false, state is not
		// set here.
		if ((byte)this.mode == 0)
		{
			final Component owner = CityEngine.getParentNode(city);
			final Component target = CityEngine.getChild0(CityEngine.getChild2Active(CityEngine.getChild3(session)));
			this.state = (short)(CityEngine.checkRect(CityEngine.getRectOf(owner), CityEngine.getWidth(owner), CityEngine.getHeight(owner), target) ? 1 : 0);
		}
	}

	public Component(final Component parent, final byte value, final int type)
	{
		// Any type other than 150 builds kind 52, with the byte as state.
		if (type != 150)
		{
			CityEngine.setupNode((short)52, 3, 0, -1, 2, 0, 0, -1, this);
			CityEngine.setParent(parent, this);
			this.state = value;
		}
		else
		{
			CityEngine.setupNode((short)150, 3, 0, -1, 4, 0, 0, -1, this);
			CityEngine.setParent(parent, this);
			// state ends at 6. Counter 2 starts at -1 so that the switch below can overwrite it.
			this.state = 18;
			CityEngine.setCounter(2, -1, this);
			this.state = 6;
			// Value 1 sets counter 3 to 5000 and counter 2 to 3. Value 2 sets 5000 and 4, and
			// value 0 sets 2000 and 2. Any other value leaves counter 2 at -1 and does not set
			// counter 3 here.
			switch (value)
			{
				case 1:
				case 2:
				{
					CityEngine.setCounter(3, 5000, this);
					int level;
					if (value == 1)
					{
						level = 3;
					}
					else
					{
						level = 4;
					}
					CityEngine.setCounter(2, level, this);
					break;
				}
				case 0:
				{
					CityEngine.setCounter(3, 2000, this);
					CityEngine.setCounter(2, 2, this);
					break;
				}
			}
		}
	}

	public Component(final Component first, final Component second, final int type)
	{
		if (type != 89)
		{
			// Any type other than 89 builds kind 16. first goes to slot 2 and second to slot 1,
			// the reverse of the parameter order, and counters 2 to 7 all start at -1.
			CityEngine.setupNode((short)16, 5, 0, -1, 8, 0, 0, -1, this);
			this.slots[4] = null;
			this.slots[3] = null;
			this.slots[2] = first;
			this.slots[1] = second;
			CityEngine.setCounter(4, -1, this);
			CityEngine.setCounter(3, -1, this);
			CityEngine.setCounter(2, -1, this);
			CityEngine.setCounter(7, -1, this);
			CityEngine.setCounter(6, -1, this);
			CityEngine.setCounter(5, -1, this);
			this.slots[4] = new int[6];
			this.slots[3] = new Component[125];
		}
		else
		{
			CityEngine.setupNode((short)89, 3, 0, -1, 4, 0, 0, -1, this);
			// linkNext ties this node to first. Counters 0 and 1 copy readPrimary and
			// readSecondary of second, and finishLink runs last, once both counters hold their
			// values.
			CityEngine.linkNext(first, this);
			this.state = 5;
			CityEngine.setCounter(0, CityEngine.readPrimary(second), this);
			CityEngine.setCounter(1, CityEngine.readSecondary(second), this);
			CityEngine.finishLink(this);
		}
	}

	public Component(final Component tree, final Slot slot, final boolean first, final boolean second, final int unused)
	{
		CityEngine.setupNode((short)165, 3, 0, -1, 0, -1, 0, -1, this);
		this.slots[2] = null;
		this.slots[0] = null;
		this.slots[1] = tree;
		this.stage = (short)(first ? 1 : 0);
		this.phase = (short)(second ? 1 : 0);
		this.slots[2] = new Component[4];
		this.slots[0] = new Component[4];
		// panels and bounds refer to the same arrays just stored in slots 2 and 0, so writes
		// through them fill this node's slots.
		Component[] panels = (Component[])this.slots[2];
		Component[] bounds = (Component[])this.slots[0];
		final Component panel = new Component(38);
		// Only the first two panels get setActive, from first and second. Panels 3 and 4 are not
		// passed to setActive.
		CityEngine.setActive(first, panel);
		panels[0] = panel;
		final Component panel2 = new Component(38);
		CityEngine.setActive(second, panel2);
		panels[1] = panel2;
		final Component panel3 = new Component(38);
		panels[2] = panel3;
		final Component panel4 = new Component(38);
		panels[3] = panel4;
		// layoutPanels runs once all four panels are in slot 2, and before the bound nodes are
		// built from them.
		CityEngine.layoutPanels(this);
		// Panels 1 to 4 get bound nodes of types 145, 234, 59 and 105. Per the node-and-slot
		// constructor, these differ in setupNode's numbers.
		bounds[0] = new Component(panel, slot, 145);
		bounds[1] = new Component(panel2, slot, 234);
		bounds[2] = new Component(panel3, slot, 59);
		bounds[3] = new Component(panel4, slot, 105);
		// For each index in turn: the bound node's initMarks runs, then the tree is walked into
		// the panel, then buildTree runs on that panel.
		for (int i = 0; i < 4; i++)
		{
			CityEngine.initMarks(bounds[i]);
			final Component current = panels[i];
			CityEngine.walkTree(tree, current);
			CityEngine.buildTree(current);
		}
	}

	public Component(final Component source, final int offset, final int length, final int unused)
	{
		// Copies length bytes starting at offset from the byte array in source's slot 0. The last
		// int is not read.
		CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
		CityEngine.fillBytes((byte[])source.slots[0], offset, length, this);
	}

	public Component(final Component source, final int type)
	{
		// source plays different roles by type: parent, wrapped node, link target, copy source, or
		// back-linked child.
		switch (type)
		{
			case 5:
				CityEngine.setupNode((short)5, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 9:
			{
				CityEngine.setupNode((short)9, 4, 0, -1, 9, 0, 0, -1, this);
				this.slots[1] = source;
				Component child = new Component(220);
				this.slots[2] = child;
				return;
			}
			case 17:
			{
				// Slot 1 holds a kind 78 copy of source's bytes. open then runs on this node, with
				// slot 2 cleared beforehand.
				CityEngine.setupNode((short)17, 3, 0, -1, 0, -1, 0, -1, this);
				this.slots[2] = null;
				Component child = new Component(source, 78);
				this.slots[1] = child;
				CityEngine.open(this);
				return;
			}
			case 24:
			case 209:
			case 241:
				CityEngine.setupNode((short)241, 1, 0, -1, 0, -1, 0, -1, this);
				this.slots[0] = source;
				return;
			case 25:
			{
				CityEngine.setupNode((short)25, 4, 0, -1, 5, 0, 0, -1, this);
				this.slots[1] = new byte[4];
				Component child = new Component(78);
				this.slots[2] = child;
				Component name = (Component)this.slots[2];
				// The name is built as fromChar(46), then source, then fromChar(47), and copied
				// into the kind 78 node in slot 2.
				Component path = CityEngine.concat(source, CityEngine.fromChar((byte)47));
				CityEngine.copyInto(CityEngine.concat(CityEngine.fromChar((byte)46), path), name);
				CityEngine.seek(0, this);
				// Reading happens only when isOpen reports true. Otherwise the node keeps just its
				// name and the byte[4] in slot 1.
				if (CityEngine.isOpen(this))
				{
					CityEngine.setCounter(1, 4096, this);
					CityEngine.setCounter(4, CityEngine.getCounter(1, this), this);
					int first = CityEngine.readInt(this);
					int second = CityEngine.readInt(this);
					// Field 2 is counter 2 plus 8, so 100 gives 108.
					CityEngine.setCounter(2, CityEngine.getCounter(2, this) + 8, this);
					// first ends as the smaller of the two reads, except that a first of 0 is
					// always replaced. Reads 300 and 200 give 200, 100 and 200 keep 100, and 0 and
					// 500 give 500.
					if (first == 0 || second < first)
					{
						first = second;
					}
					// Counters 4 and 3 take the chosen first value and counter 1 the second read,
					// replacing the 4096 set above. finish(0) runs last.
					CityEngine.setCounter(4, first, this);
					CityEngine.setCounter(1, second, this);
					CityEngine.setCounter(3, first, this);
					CityEngine.finish(0, this);
				}
				return;
			}
			case 31:
			case 49:
			case 52:
			case 150:
			case 179:
			case 231:
				// Six type codes share kind 49, which sets source as parent. Other constructors
				// build several of these codes, such as 150 and 179, as their own kinds.
				CityEngine.setupNode((short)49, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 32:
				CityEngine.setupNode((short)32, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 35:
			case 89:
				CityEngine.setupNode((short)35, 3, 0, -1, 3, 0, 0, -1, this);
				CityEngine.linkNext(source, this);
				return;
			case 40:
			{
				CityEngine.setupNode((short)40, 24, 6, 0, 0, -1, 0, -1, this);
				CityEngine.initLinks(this);
				this.slots[10] = null;
				this.slots[7] = null;
				this.slots[8] = null;
				// Slot 12 keeps source. dispatchUpdate runs while slots 7, 8 and 10 are still
				// null.
				this.slots[12] = source;
				CityEngine.dispatchUpdate(this);
				this.slots[10] = new Slot[8];
				Component child = new Component(168);
				this.slots[17] = child;
				// The slot 18 child takes the 89 branch of the two-node constructor. It links to
				// source and reads positions from source's linked node.
				Component child2 = new Component(source, CityEngine.getLinkedNode(source), 89);
				this.slots[18] = child2;
				// The root's region is attached before the two 2250-byte arrays are stored in
				// slots 7 and 8.
				CityEngine.attachSlot(CityEngine.getRegion(CityEngine.currentRoot()), this);
				this.slots[7] = new byte[2250];
				this.slots[8] = new byte[2250];
				return;
			}
			case 41:
				CityEngine.setupNode((short)41, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 43:
			case 206:
				CityEngine.setupNode((short)43, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 44:
				CityEngine.setupNode((short)44, 6, 0, -1, 2, 2, 0, -1, this);
				// Same as Component(source, -1, 0, 0, 44), the short-value form, with value -1 and
				// both sizes 0.
				CityEngine.setSizedValue(source, (short)-1, 0, 0, this);
				return;
			case 45:
				CityEngine.setupNode((short)45, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 60:
				CityEngine.setupNode((short)60, 3, 0, -1, 0, -1, 0, -1, this);
				CityEngine.setSource(source, true, this);
				return;
			case 61:
				CityEngine.setupNode((short)61, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 63:
			{
				CityEngine.setupNode((short)63, 4, 0, -1, 9, 0, 0, -1, this);
				this.slots[1] = source;
				Component child = new Component(220);
				this.slots[2] = child;
				return;
			}
			case 69:
				CityEngine.setupNode((short)69, 1, 0, -1, 0, -1, 0, -1, this);
				this.slots[0] = source;
				// Kind 69 keeps source in slot 0 and sets phase to 1. The default case of
				// Component(int) calls activate on such a node.
				this.phase = 1;
				return;
			case 72:
				CityEngine.setupNode((short)72, 22, 6, 0, 4, 6, 0, -1, this);
				CityEngine.initLevel(126, this);
				this.slots[21] = source;
				return;
			case 78:
				CityEngine.setupNode((short)78, 1, 0, -1, 0, -1, 0, -1, this);
				CityEngine.fillBytes((byte[])source.slots[0], 0, CityEngine.cStringLength((byte[])source.slots[0]), this);
				return;
			case 79:
			case 224:
				CityEngine.setupNode((short)224, 2, 0, -1, 0, -1, 0, -1, this);
				CityEngine.setSize(CityEngine.getWidth(source), CityEngine.getHeight(source), this);
				// Copies width, height and state from source, so source must be a node that
				// getWidth and getHeight accept.
				this.state = source.state;
				return;
			case 112:
				CityEngine.setupNode((short)112, 24, 6, 0, 4, 6, 0, -1, this);
				CityEngine.initLevel(125, this);
				this.slots[20] = source;
				return;
			case 129:
				CityEngine.setupNode((short)129, 7, 1, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				this.slots[4] = source;
				return;
			case 130:
				CityEngine.setupNode((short)130, 7, 1, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				this.slots[4] = source;
				return;
			case 132:
				CityEngine.setupNode((short)132, 7, 0, -1, 0, -1, 0, -1, this);
				this.slots[0] = source;
				return;
			case 141:
				CityEngine.setupNode((short)141, 3, 0, -1, 0, -1, 0, -1, this);
				this.slots[1] = source;
				return;
			case 144:
				CityEngine.setupNode((short)144, 7, 1, 6, 4, 2, 0, -1, this);
				CityEngine.setSizedValue(source, (short)-1, 0, 0, this);
				CityEngine.setShortValue(0, (short)0, this);
				return;
			case 164:
				CityEngine.setupNode((short)164, 2, 0, -1, 3, 0, 0, -1, this);
				CityEngine.setCounter(0, -1, this);
				CityEngine.setCounter(2, -1, this);
				CityEngine.setCounter(1, -1, this);
				this.slots[1] = source;
				// Writes this node into slot 5 of source as a back link, so source needs at least
				// six slots.
				source.slots[5] = this;
				return;
			case 170:
				CityEngine.setupNode((short)170, 8, 1, 6, 3, 2, 0, -1, this);
				CityEngine.setSizedValue(source, (short)-1, 0, 0, this);
				return;
			case 176:
				CityEngine.setupNode((short)176, 16, 0, -1, 1, 8, 0, -1, this);
				this.slots[2] = null;
				this.slots[2] = new Slot[50];
				this.slots[15] = null;
				this.slots[14] = null;
				this.slots[13] = null;
				this.slots[12] = null;
				// source goes to slot 9 and phase becomes 3. Slots 12 to 15 each get four entries.
				this.slots[9] = source;
				this.phase = 3;
				this.slots[15] = new short[4];
				this.slots[14] = new Component[4];
				this.slots[13] = new Component[4];
				this.slots[12] = new Component[4];
				return;
			case 180:
				CityEngine.setupNode((short)180, 10, 1, 0, 1, 3, 0, -1, this);
				CityEngine.initHeader(this);
				this.slots[4] = null;
				this.slots[5] = source;
				((int[])this.slots[3])[0] = 260;
				CityEngine.setActive(false, this);
				this.slots[4] = new Slot[5];
				return;
			case 184:
				CityEngine.setupNode((short)184, 6, 0, -1, 1, 0, 0, -1, this);
				this.slots[1] = source;
				return;
			case 188:
				CityEngine.setupNode((short)188, 4, 0, -1, 2, 0, 0, -1, this);
				// Binds source with index -1. Component(node, value, type) with an unlisted type
				// binds with the given value instead.
				CityEngine.bind(source, -1, this);
				return;
			case 190:
			{
				CityEngine.setupNode((short)190, 24, 5, 0, 4, 6, 0, -1, this);
				CityEngine.initLevel(130, this);
				this.slots[21] = null;
				this.slots[20] = null;
				this.slots[22] = source;
				this.slots[21] = new Slot[8];
				this.slots[20] = new Slot[1];
				final Component root = CityEngine.currentRoot();
				// index starts at -1 and keeps it when the byte-cast phase matches no case, for
				// example 9. That -1 is then written to the selected node and to int value 2.
				int index = -1;
				final Component city = CityEngine.getChild3(CityEngine.getChild16(root));
				Component candidate;
				// While updatingCity is set the build stops here, before phases 3 and 4 read owner.
				if (CityEngine.updatingCity)
				{
					return;
				}
				else
				{
					// Reads the owner from slot 5 of the root's getChild16 node's getChild3 node.
					candidate = (Component)city.slots[5];
				}
				final Component owner = candidate;
				final Component selected = CityEngine.getSelected(root);
				// A recorded index other than -1 in the selected node's entry 1 is reused without
				// recomputation. Only a newly computed index is written back with setIndex.
				if (CityEngine.findIndex(1, selected) != -1)
				{
					index = CityEngine.findIndex(1, selected);
				}
				else
				{
					// The byte cast wraps, so a phase of 259 is read as 3.
					switch ((byte)source.phase)
					{
						case 0:
							index = 1;
							break;
						case 1:
							index = 3;
							break;
						case 2:
							index = 2;
							break;
						case 3:
							// Phases 3 and 4 give an even and an odd number from base 21. An owner
							// state of 2 gives 25, and a getIndex of 2 gives 26.
							index = 21 + (byte)owner.state * 2 + 0;
							break;
						case 4:
							index = 21 + CityEngine.getIndex(owner) * 2 + 1;
							break;
						case 5:
							// Phase 5 counts up from 23, so a child phase of 1 gives 24.
							index = 23 + (byte)CityEngine.getChild1Safe(CityEngine.getChild3Active(city)).phase * 1;
							break;
						case 6:
							index = 6;
							break;
						case 7:
							index = 7;
							break;
						case 8:
						{
							int readyIndex;
							// Phase 8 gives 28 when checkReady accepts the city's target and 29
							// otherwise.
							if (CityEngine.checkReady(CityEngine.getTarget(city)))
							{
								readyIndex = 28;
							}
							else
							{
								readyIndex = 29;
							}
							index = readyIndex;
							break;
						}
						default:
							break;
					}
					CityEngine.setIndex(1, index, selected);
				}
				CityEngine.setIntValue(2, index, this);
				return;
			}
			case 215:
			{
				CityEngine.setupNode((short)215, 21, 9, 0, 0, -1, 0, -1, this);
				CityEngine.initLinks(this);
				// source goes to slot 11. The kind 169 node in slot 7 is the shared source of the
				// children in slots 12, 8 and 9, so it is built first.
				this.slots[11] = source;
				CityEngine.setShortSlot(7, (short)1, this);
				CityEngine.setShortSlot(5, (short)1, this);
				this.slots[20] = new short[4];
				Component child = new Component(169);
				this.slots[7] = child;
				Component child2 = new Component((Component)this.slots[7], 180);
				this.slots[12] = child2;
				Component child3 = new Component((Component)this.slots[7], 130);
				this.slots[8] = child3;
				Component child4 = new Component((Component)this.slots[7], 184);
				this.slots[9] = child4;
				return;
			}
			case 222:
			{
				CityEngine.setupNode((short)222, 4, 0, -1, 2, 0, 0, -1, this);
				this.slots[3] = null;
				this.slots[2] = source;
				// Counter 0 starts at -101 and stage at 1, and slot 3 gets an int[11].
				CityEngine.setCounter(0, -101, this);
				this.stage = 1;
				this.slots[3] = new int[11];
				Component child = new Component(208);
				this.slots[1] = child;
				((Component)this.slots[1]).slots[5] = this;
				// resetScores runs last, after slots 1 to 3 and the child's back link are in
				// place.
				CityEngine.resetScores(this);
				return;
			}
			case 232:
				CityEngine.setupNode((short)232, 3, 0, -1, 2, 0, 0, -1, this);
				CityEngine.setParent(source, this);
				return;
			case 233:
			{
				CityEngine.setupNode((short)233, 9, 5, 0, 2, 6, 0, -1, this);
				CityEngine.initBody(this);
				this.slots[7] = source;
				// Int values 1 and 0 become 16384 and 131072 after initBody. The kind 121 node in
				// slot 8 is built before the selected-node check.
				CityEngine.setIntValue(1, 16384, this);
				CityEngine.setIntValue(0, 131072, this);
				Component child = new Component(121);
				this.slots[8] = child;
				// Only a selected node with stage 0 gets its two cells marked, using the linked
				// node reached through its slot 3.
				if (CityEngine.getSelected(CityEngine.currentRoot()).stage == 0)
				{
					Component selected = CityEngine.getSelected(CityEngine.currentRoot());
					Component linked = CityEngine.getLinkedNode((Component)selected.slots[3]);
					// Marks the cell 10 further along both axes with true, then the base cell with
					// false. A base of 4, 7 marks 14, 17 true and 4, 7 false.
					int x = CityEngine.readPrimary(linked);
					int y = CityEngine.readSecondary(linked);
					CityEngine.markCell(x + 10, y + 10, 1, true, (Component)selected.slots[7]);
					CityEngine.markCell(x, y, 1, false, (Component)selected.slots[7]);
				}
				return;
			}
			case 242:
			{
				CityEngine.setupNode((short)242, 4, 0, -1, 12, 0, 0, -1, this);
				this.slots[1] = source;
				Component child = new Component(220);
				this.slots[2] = child;
				// Counter 11 starts at 100. The slot layout otherwise matches types 9 and 63:
				// source in slot 1 and a kind 220 node in slot 2.
				CityEngine.setCounter(11, 100, this);
				return;
			}
			default:
				// Any other type builds a kind 38 header node with short slot 2 at -1. The source
				// tree is then walked into it.
				CityEngine.setupNode((short)38, 5, 5, 0, 0, -1, 0, -1, this);
				CityEngine.initHeader(this);
				CityEngine.setShortSlot(2, (short)-1, this);
				CityEngine.walkTree(source, this);
				return;
		}
	}

	public Component(final Component parent, final byte state, final Component first, final Component second)
	{
		// Kind 31 sets mode 3 and code 0 to -1. first goes to slot 6 and second to slot 5, the
		// reverse of the parameter order.
		CityEngine.setupNode((short)31, 7, 1, 3, 2, 0, 0, -1, this);
		CityEngine.setParent(parent, this);
		this.mode = 3;
		this.state = state;
		CityEngine.setCode(0, (short)-1, this);
		this.slots[5] = second;
		this.slots[6] = first;
	}

	public Component(final Component node, final int value, final int type)
	{
		// Type 183 passes value to initLayers and then overwrites int value 2 with 221. node goes
		// to slot 20, and only the slot 15 and slot 14 children are appended.
		if (type == 183)
		{
			CityEngine.setupNode((short)183, 28, 6, 0, 3, 6, 0, -1, this);
			CityEngine.initLayers(value, this);
			this.slots[22] = null;
			CityEngine.setIntValue(2, 221, this);
			this.slots[20] = node;
			CityEngine.setShortSlot(5, (short)0, this);
			new Component(199);
			new Component(191);
			Component child = new Component(85);
			this.slots[15] = child;
			CityEngine.appendChild2((Component)this.slots[15], this);
			Component child2 = new Component(98);
			this.slots[14] = child2;
			CityEngine.appendChild2((Component)this.slots[14], this);
			Component child3 = new Component(false, 152);
			this.slots[26] = child3;
			return;
		}
		if (type == 20)
		{
			// Type 20 keeps node in slot 5, sets phase to 2 and starts counter 0 at value.
			CityEngine.setupNode((short)20, 6, 0, -1, 1, 0, 0, -1, this);
			this.slots[5] = node;
			this.phase = 2;
			CityEngine.setCounter(0, value, this);
			return;
		}
		// Any other type builds kind 188 and binds node with value as its index.
		CityEngine.setupNode((short)188, 4, 0, -1, 2, 0, 0, -1, this);
		CityEngine.bind(node, value, this);
	}

	public Component(final Component first, final Component second, final byte value, final int type)
	{
		// All three branches call linkSlots with the same arguments. Kind 158, for unlisted types,
		// also sets short slot 6 to 5.
		if (type == 197)
		{
			CityEngine.setupNode((short)197, 6, 5, 0, 1, 1, 0, -1, this);
			CityEngine.linkSlots(first, second, value, this);
		}
		else if (type == 67)
		{
			CityEngine.setupNode((short)67, 6, 5, 0, 2, 1, 0, -1, this);
			CityEngine.linkSlots(first, second, value, this);
		}
		else
		{
			CityEngine.setupNode((short)158, 6, 7, 0, 1, 1, 0, -1, this);
			CityEngine.linkSlots(first, second, value, this);
			CityEngine.setShortSlot(6, (short)5, this);
		}
	}

	public Component(final Component tree, final Element element, final Component target, final short first, final short second, final short third, final short fourth, final byte value)
	{
		CityEngine.setupNode((short)22, 7, 6, 0, 0, -1, 0, -1, this);
		CityEngine.initHeader(this);
		// The tree is walked in before the rect, slot and target are set, so those later calls act
		// on the walked header.
		CityEngine.setShortSlot(4, (short)1, this);
		CityEngine.walkTree(tree, this);
		CityEngine.setRect(first, second, third, fourth, this);
		CityEngine.attachSlot(element, this);
		CityEngine.setTarget(target, this);
		// Compares only the low byte of short slot 2. A stored 300 reads as 44, so a value of 44
		// counts as equal and skips the root invalidation.
		if ((byte)CityEngine.getShortSlot(2, this) != value)
		{
			CityEngine.setShortSlot(2, (short)value, this);
			CityEngine.invalidate(true, CityEngine.currentRoot());
		}
	}

	public Component(final int value, final Component owner, final byte phase)
	{
		// Kind 12 keeps owner in slot 1, starts counter 0 at value and takes phase from the byte.
		CityEngine.setupNode((short)12, 2, 0, -1, 1, 0, 0, -1, this);
		this.slots[1] = owner;
		CityEngine.setCounter(0, value, this);
		this.phase = phase;
	}

	public Component(final Component owner, final byte state, final byte stage, final int value, final boolean flag, final boolean deferred)
	{
		CityEngine.setupNode((short)213, 2, 0, -1, 1, 0, 0, -1, this);
		this.slots[1] = owner;
		this.state = state;
		this.stage = stage;
		CityEngine.setCounter(0, value, this);
		this.phase = (short)(flag ? 1 : 0);
		// With deferred true, neither registration runs. Otherwise registerPrimary runs when kind
		// reads 213, and register runs when it does not.
		if (!deferred)
		{
			if (this.kind == 213)
			{
				CityEngine.registerPrimary(this);
				return;
			}
			CityEngine.register(this);
		}
	}

	public Component(final Component parent, final byte mode, final boolean flag)
	{
		CityEngine.setupNode((short)231, 4, 0, -1, 2, 0, 0, -1, this);
		CityEngine.setParent(parent, this);
		this.mode = mode;
		this.state = (short)(flag ? 1 : 0);
		// Slot 3 binds a fresh kind 121 node with index -1, the same child the kind 179 branch
		// keeps in slot 4.
		Component child = new Component(new Component(121), 188);
		this.slots[3] = child;
	}

	public Component(final Component node, final byte value, final int size, final int unused)
	{
		CityEngine.setupNode((short)66, 4, 0, -1, 4, 0, 0, -1, this);
		// The last int is not read. setRegion receives node, value and size with its flag fixed to
		// true.
		CityEngine.setRegion(node, value, size, true, this);
	}

	public Component(final Component node, final short value, final int first, final int second, final int type)
	{
		// The four cases differ only in setupNode's numbers. Each passes node, value and both
		// sizes to setSizedValue, and kind 144 also zeroes short value 0.
		switch (type)
		{
			case 44:
				CityEngine.setupNode((short)44, 6, 0, -1, 2, 2, 0, -1, this);
				CityEngine.setSizedValue(node, value, first, second, this);
				break;
			case 79:
				CityEngine.setupNode((short)79, 6, 0, -1, 2, 2, 0, -1, this);
				CityEngine.setSizedValue(node, value, first, second, this);
				break;
			case 144:
				CityEngine.setupNode((short)144, 7, 1, 6, 4, 2, 0, -1, this);
				CityEngine.setSizedValue(node, value, first, second, this);
				CityEngine.setShortValue(0, (short)0, this);
				break;
			default:
				CityEngine.setupNode((short)170, 8, 1, 6, 3, 2, 0, -1, this);
				CityEngine.setSizedValue(node, value, first, second, this);
				break;
		}
	}
}
