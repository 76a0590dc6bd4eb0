#!/usr/bin/env python3
"""Writes the game's placeholder data under src/main/resources: flat-colour PNG images in the sizes
and frame layouts the code cuts them into, and the /text records in the big-endian byte order of
java.io.DataInputStream. Run from the project's root:  python3 tools/gen_resources.py"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(path, w, h, rgb):
    """One flat colour, w x h, 8-bit RGB."""
    row = b'\x00' + bytes(rgb) * w
    raw = zlib.compress(row * h, 9)

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xFFFFFFFF)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', raw) + chunk(b'IEND', b''))
    write('images/' + path, data)


def write(path, data):
    full = os.path.join(ROOT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


class Out:
    """The java.io.DataOutputStream encodings the readers use."""
    def __init__(self):
        self.b = bytearray()

    def int(self, *vs):
        for v in vs:
            self.b += struct.pack('>i', v)
        return self

    def short(self, *vs):
        for v in vs:
            self.b += struct.pack('>h', v)
        return self

    def byte(self, *vs):
        for v in vs:
            self.b += struct.pack('>b', v)
        return self

    def bool(self, *vs):
        for v in vs:
            self.b += b'\x01' if v else b'\x00'
        return self

    def utf(self, *ss):
        for s in ss:
            e = s.encode('utf-8')  # modified UTF-8 equals UTF-8 for text without NUL or astral characters
            self.b += struct.pack('>H', len(e)) + e
        return self


GREY, DARK, BLUE, GOLD, WHITE, GREEN, RED = (128, 128, 128), (24, 24, 48), (40, 60, 160), (220, 180, 40), (240, 240, 240), (40, 160, 60), (200, 40, 40)
SKY, MINT, ORANGE = (60, 120, 200), (60, 200, 120), (240, 120, 30)

# Start-up and title (Screen, MusicPage, MusicEffectPage, SaveManager, Settings)
png('system/title_background.png', 176, 200, DARK)
png('system/title_select.png', 80, 100, BLUE)
png('system/title_text.png', 5 * 60, 14, WHITE)          # 5 frames side by side, one a row label
png('system/title_cursor.png', 10, 10, GOLD)
png('system/title_pushanykey.png', 100, 14, WHITE)
png('system/title_gold.png', 80, 16, ORANGE)                # 5 frames of 16x16
png('system/e7play.png', 19 * 40, 40, RED)             # 19 frames side by side
png('system/info_savebar.png', 120, 30, BLUE)
png('system/info_savebar_ok.png', 120, 30, GREEN)
png('system/info_bar_orange.png', 3, 6, GOLD)            # 3 frames: start, middle, end
png('system/title_systemcursor.png', 10, 10, GOLD)
png('system/arrow.png', 22, 7, WHITE)                    # frames 11x7: up, down
png('system/info_musicbg.png', 120, 90, SKY)
png('system/info_musicselection.png', 60, 2 * 12, GOLD)  # 2 frames stacked
png('system/info_musiceffectbg.png', 140, 60, MINT)
png('system/info_musiceffectselection.png', 80, 10, GOLD)  # frames 20x10

# /text/set, in Screen.loadSettings' order
write('text/set', Out().int(176, 200).byte(0).bool(True, False, False, False).utf('', '')
      .int(58, 100, 18).bool(True)
      .int(0x000000, 0xFFFFFF, 0x404040, 0xFFFFFF, 0xFFFF80, 0xC0C0C0, 0xFFD040, 0x808080, 0xFF8040).b)
