#!/usr/bin/env python3
"""Writes the game's data: the library file that CityEngine.load reads through the kind-25 stream,
as the chunk files src/main/resources/gamelib.0, gamelib.1 ... (the game opens "/gamelib.<n>" with
System.out.getClass().getResourceAsStream, CityEngine.loadResource).

File: int chunk size, int total length (both counted over the whole file, header included), then an
int per frame: the position of that frame's pack. A pack: short item count, then per item a tag byte
and its data: 0 none; 1 byte[] (int length, bytes); 2 font; 3 sound (int format code, int length,
bytes); otherwise the type readObject reads:
14 a sprite sheet (short count, the shorts: 8 a frame), -1 a node (short kind, then what
readFields reads for that kind: kind 78 text = short length, bytes with the final 0; kind 220
image node = 3 shorts, presence byte + sheet, int frame).
Only the packs and items the code asks for are here; texts are plain labels; the art is blank:
images are made at load time (Image.createImage) at the size the frame tables give.
Run: python3 src/data/gamelib.py
"""
import os, struct

CHUNK = 16384
OUT = os.path.join(os.path.dirname(__file__), '..', 'main', 'resources')

def sh(*v): return b''.join(struct.pack('>h', x) for x in v)

def frames(w, h, n=1, adv=None):
    """n frames of w x h side by side: source x, y, size, offset 0, logical size."""
    return [v for i in range(n) for v in (i * w, 0, w, h, 0, 0, w if adv is None else adv, h)]

def sheet(f): return sh(len(f), *f)
def S(w, h, n=1): return b'\x0e' + sheet(frames(w, h, n))
def T(label):
    b = label.encode('latin-1') + b'\0'
    return b'\xff' + sh(78, len(b)) + b
def I(w=16, h=16, n=1): return b'\xff' + sh(220, 0, 0, 0) + b'\x01' + sheet(frames(w, h, n)) + struct.pack('>i', 0)
def B(data): return b'\x01' + struct.pack('>i', len(data)) + data
def LIST(n):
    """A list (kind 139): x, y, width, height, int id, int count, then shorts 8 and 7."""
    return b'\xff' + sh(139, 0, 0, 0, 0) + struct.pack('>ii', 0, n) + b'\x01\x00'
def ENTRY(tag, label):
    """A menu entry (kind 147): phase (shown), stage, its label (a present text child, slot 5),
    shorts 5 (enabled), 7, 6, 9 and 8 (the tag)."""
    return b'\xff' + sh(147) + b'\x01\x00\x01' + T(label)[1:] + b'\x01\x00\x00\xff' + struct.pack('>b', tag)

def C():
    """Sound (tag 3, fillMimeType): format 1 (audio/midi), a silent MIDI file: one empty track."""
    track = b'\0\xff\x2f\0'
    data = b'MThd' + struct.pack('>ihhh', 6, 0, 1, 24) + b'MTrk' + struct.pack('>i', len(track)) + track
    return b'\x03' + struct.pack('>ii', 1, len(data)) + data
def R(*v): return b'\xff' + sh(111) + struct.pack('>i', len(v)) + b''.join(struct.pack('>i', x) for x in v)

def F():
    """Font: glyphs for ASCII 32..126, 5 px advance (3 for space), 1 px spacing, 8 px high."""
    table = bytes(c - 32 if 32 <= c < 127 else 255 for c in range(256))
    f = []
    for g in range(95):
        w = 3 if g == 0 else 5
        f += [g * 5, 0, w, 8, 1, 0, w, 8]
    return b'\x02' + table + sheet(f) + sh(8, 2)

def MAP():
    """96 x 71 map rows (row-major), every cell plain ground: tile 0."""
    return B(bytes(96 * 71))

# pack id -> {item index: item}; the label names the pack and item.
def texts(pid, idx): return {i: T('%d.%d' % (pid, i)) for i in idx}

PACKS = {
    115: {}, 119: {},
    2: {0: C()},                                                      # splash sound (queueSound 0)
    4: {i: C() for i in range(10)},                                   # city view sounds (queueSound 2-11)
    106: {1: I(), 2: S(64, 32), 3: S(64, 32)},                        # splash (131)
    107: {0: LIST(5), **{1 + i: ENTRY(c, '107.%d' % (1 + i)) for i, c in enumerate((-112, -14, -13, -12, -18))}},  # menu (205): its list, entries tagged by command
    139: {**texts(139, range(2, 15)), 15: I()},                       # language list (238): 4 + 2b, 5 + 2b the soft keys of language row b
    109: {**texts(109, (2, 4, 5, 6, 7, 8)), 3: I(), 9: I()},          # 108 (About: 4-7)
    108: {**texts(108, range(1, 18)), 18: I()},                       # 88
    110: {**texts(110, (3, 6)), 4: I(), 8: I()},                      # 157
    111: {2: T('111.2'), 3: I()},                                     # 104
    113: {3: I(), 4: I(), **texts(113, (6, 56, 57))},                 # dialog (127)
    127: {0: S(8, 8, 9)},                                             # text box frame (186)
    140: {6: F(), 9: F(), 12: F()},                                   # fonts
    103: texts(103, (0, 1)),                                          # title (7)
    102: {0: I(), 1: T('102.1'), 2: I(), 3: S(16, 16), 4: S(16, 16)},  # icon panel (62)
    104: {0: S(16, 16), 1: S(16, 16)},                                # soft-key icon (99)
    116: {0: I()},                                                    # 132
    114: {**texts(114, range(0, 51)), 14: S(16, 16, 4)},              # city view (244, 215, 208)
    6: {i: S(16, 16) for i in range(5)},                              # 180
    12: {3: S(16, 16)}, 101: {},                                      # 34/176, 184
    21: {0: S(16, 16)},                                               # 189
    22: {i: S(16, 16) for i in range(51)}, 23: {0: S(16, 16)},        # map layer (176)
    131: {**{i: S(16, 16, 44) for i in range(1, 9)}, **texts(131, (10, 11, 12, 13, 14, 18)), 21: S(16, 16)},  # map (40)
    5: texts(5, range(8)),                                            # 36
    121: {0: I(), **texts(121, range(1, 19))},                        # 39
    117: {0: S(16, 16)},                                              # 85
    219: texts(219, range(79, 89)),                                   # 207: the buildings' texts (descriptionOfType/nameOfType)
    # The building catalog (207, tableValue: row = building type): columns 0 style (the city's
    # group 0-2), 3 landmark, 4 rating sign, 5 cost, 6 level (capacity), 7-11 stats, 12 category.
    10: {0: R(0, 0, 0, 0, 0, 100, 4, 1, 0, 0, 0, 0, 0, 0, 0), 1: R(0, 0, 0, 0, 0, 250, 8, 2, 0, 0, 0, 0, 0, 0, 0),
         2: R(1, 0, 0, 0, 0, 300, 5, 0, 1, 0, 0, 0, 1, 0, 0), 3: R(2, 0, 0, 0, 0, 400, 6, 0, 0, 1, 0, 0, 2, 0, 0),
         4: R(1, 0, 0, 0, 1, 500, 3, 0, 0, 0, 2, 0, 1, 0, 0), 50: T('10.50')},
    # The building and ratings panel (128): its texts, its list (kind 53: a count, as release reads
    # it), the pictures (frames: level and mode 8, the rows' trend 8 and target 7, the icon 13), the
    # 4 x 5 level tabs, the bubble's track.
    118: {**texts(118, (0, 1, 7, 48, 49, 50)), 2: b'\xff' + sh(53, 0), **{i: I() for i in (4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 45)},
          14: I(16, 16, 8), **{i: I(16, 16, 7) for i in (18, 19, 20)}, **{i: I(16, 16, 8) for i in (21, 22, 23)},
          24: I(16, 16, 13), **{i: I(8, 8) for i in range(25, 45)}, 47: b'\x12' + sh(32, *[0] * 32)},
    11: {i: S(32, 32) for i in range(5)},                             # the ratings' pictures (128)
    93: {}, 124: {5: T('124.5')},                                     # 20
    25: {0: MAP()},                                                   # maps 25..33 (106), one shared
}
# Animations (kind 188) that take a pack item as their clock (kind 121: length, loop, rate 65536,
# no nodes) or as their track (kind 75: keyframes in the shiftBits layout, here one empty keyframe).
CLOCK = b'\xff' + sh(121) + struct.pack('>i?ii', 0, False, 65536, 0)
PACKS[102][1] = PACKS[114][34] = CLOCK                                # icon panel (62), card (208)
PACKS[121][18] = b'\xff' + sh(75) + struct.pack('>i', 0) + sheet([1, 0, 2, 0, 0, 0, 0, 0])  # 39

# id -> frame, as loadNode gives it (ids 140..219 add 81 for each of the 5 language variants).
FIXED = {0: 0, 1: 39, 2: 41, 3: 40, 4: 42, 5: 92, 6: 91, 7: 88, 8: 89, 9: 90, 10: 47, 11: 48, 12: 53,
         21: 84, 22: 85, 23: 86, 93: 132, 101: 140, 102: 29, 103: 30, 104: 31, 106: 34, 107: 28, 108: 35, 109: 2, 110: 23, 111: 24,
         112: 37, 113: 25, 114: 33, 115: 27, 116: 26, 117: 32, 118: 4, 119: 14, 120: 38, 121: 22,
         124: 6, 127: 7, 131: 16, 139: 36}
def frames_of(pid):
    if pid in (140, 219): return [(222 if pid == 140 else 225) + 81 * v for v in range(5)]
    if pid == 25: return list(range(75, 84))  # ids 25..33
    return [FIXED[pid]]

def pack(items):
    n = max(items) + 1 if items else 0
    return sh(n) + b''.join(items.get(i, b'\0') for i in range(n))

def build():
    nframes = 222 + 81 * 5
    body, where = b'', {}
    start = 8 + 4 * nframes
    empty = start
    body += pack({})
    for pid in sorted(PACKS):
        pos = start + len(body)
        body += pack(PACKS[pid])
        for f in frames_of(pid): where[f] = pos
    index = b''.join(struct.pack('>i', where.get(f, empty)) for f in range(nframes))
    total = 8 + len(index) + len(body)
    return struct.pack('>ii', CHUNK, total) + index + body

if __name__ == '__main__':
    data = build()
    os.makedirs(OUT, exist_ok=True)
    for name in os.listdir(OUT):
        if name.startswith('gamelib.'): os.remove(os.path.join(OUT, name))
    for i in range(0, len(data), CHUNK):
        with open(os.path.join(OUT, 'gamelib.%d' % (i // CHUNK)), 'wb') as f: f.write(data[i:i + CHUNK])
    print(len(data), 'bytes in', (len(data) + CHUNK - 1) // CHUNK, 'chunks')
