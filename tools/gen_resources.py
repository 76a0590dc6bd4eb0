#!/usr/bin/env python3
"""Writes the game's placeholder data under src/main/resources: flat-colour PNG images in the sizes
and frame layouts the code cuts them into, silent MIDI files for the music, and the /text records in
the big-endian byte order of java.io.DataInputStream. Run from the project's root:  python3 tools/gen_resources.py"""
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


def midi(name):
    """A standard MIDI file of one track with no notes: a tempo of 120 beats a minute, then its end."""
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xff\x2f\x00'
    write('sound/' + name, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


midi('system_logo.mid')    # Screen: the logo
midi('system_title.mid')   # Screen: the title menu
midi('system_over.mid')    # GameScreen.showGameOver

# /text/set, in Screen.loadSettings' order
write('text/set', Out().int(176, 200).byte(0).bool(True, False, False, False).utf('', '')
      .int(58, 100, 18).bool(True)
      .int(0x000000, 0xFFFFFF, 0x404040, 0xFFFFFF, 0xFFFF80, 0xC0C0C0, 0xFFD040, 0x808080, 0xFF8040).byte(0).b)

# --- field map, events, heroes (map /text/3, /text/5, /text/ce1, /text/Hero, /text/Lv of heroes) ---
def png_clear(path, w, h):
    """Fully transparent RGBA, for the sprite of an event without a graphic (drawn but unseen)."""
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xFFFFFFFF)
    raw = zlib.compress((b'\x00' + b'\x00\x00\x00\x00' * w) * h, 9)
    write('images/' + path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
          + chunk(b'IDAT', raw) + chunk(b'IEND', b''))


FLOOR, WALL, HERO_C, ELDER_C, VILLAGER_C, MERCHANT_C = (70, 140, 70), (100, 100, 100), (220, 40, 40), (40, 40, 220), (230, 130, 20), (200, 200, 40)
SPEAK_C, NAME_C, PIC_C, OVER_C = (20, 20, 100), (120, 20, 120), (250, 250, 250), (150, 0, 0)
png('tiles.png', 48, 24, FLOOR)                       # tilesets of 24x24 tiles: layer 1 uses tile 1 (floor)
png('wall.png', 48, 24, WALL)                         # layers 2 and 3: tile 2 on the walls
png_clear('system/manempty.png', 72, 128)    # 3x4 frames of 24x32
png('system/speak_frame.png', 3 * 16, 62, SPEAK_C)   # frames 16x62: left cap, middle, right cap (3 text rows)
png('system/name_frame.png', 3 * 8, 18, NAME_C)      # frames 8x18
png('system/speak_wait.png', 8, 8, WHITE)
png('system/over.png', 100, 40, OVER_C)
png('snow.png', 48, 16, WHITE)                        # weather frames 16x16
png('rain.png', 48, 16, SKY)
png('pic.png', 40, 30, PIC_C)                          # picture shown by op 18
for name, colour in (('hero.png', HERO_C), ('hero2.png', ORANGE), ('elder.png', ELDER_C), ('cat.png', WHITE),
                     ('king.png', (180, 80, 200)), ('villager.png', VILLAGER_C), ('merchant.png', MERCHANT_C),
                     ('crate.png', (150, 100, 60))):
    png(name, 72, 128, colour)                         # character sheets: 3x4 frames of 24x32
png('hero_face.png', 40, 40, HERO_C)
png('hero_portrait.png', 60, 80, HERO_C)


def hero(id, name, sheet, skills, learn):
    """LevelTable.loadHero's order; max level 10, level 1, no equipment."""
    o = Out().utf(name, sheet, 'hero_face.png', 'hero_portrait.png').int(-1, -1, -1, -1, -1, -1).utf('')
    o.int(10, 1, 10, 8, 10, 5, 0, 0).byte(0).byte(len(skills)).utf(*[str(s) for s in skills]).byte(len(learn))
    for row in learn:
        o.int(*row)
    write('text/Hero/%d' % id, o.b)
    lv = Out()
    for l in range(1, 12):  # exp to next, max HP, max MP, STR, CON, AGI, WIS, HIT, EVA, MATK%
        lv.int(10 * l, 50 + 10 * l, 10 + 2 * l, 10 + l, 8 + l, 6 + l, 5 + l, 90, 5, 100)
    write('text/Lv/%d' % id, lv.b)


hero(1001001, 'hero one', 'hero.png', (1, 2), ((1, 1, 0), (1, 2, 0), (2, 3, 0)))
hero(1001002, 'hero two', 'hero2.png', (), ())


class Script(Out):
    """The opcode stream of StageLoader.readCommands / loadScript."""
    def page(self, trigger, image=None, switch=-1, self_bit=-1, route=False, through=False, grab=False):
        """A page; route=True: the NPC walks the route built just before (103/107), looping;
        through=True: it walks through obstacles and holds no tile; grab=True: the hero can take hold of the
        sprite with FIRE and push or pull it."""
        self.byte(102, 1 if route else 0).bool(image is not None).byte(trigger).short(switch, -1, -1, 0).byte(self_bit)
        if image is not None:  # speed, freq, ai, loop, through, image, dir, walk anim, idle anim, no block, fixed, layer, grab
            self.byte(4, 4, 3 if route else 0).bool(route, through).utf(image).byte(0)
            self.bool(True, False, False, False).byte(0).bool(grab)
        return self

    def put(self, to):
        """Appends the command just built: to None = the page (106), else (opcode, slot)."""
        return self.byte(106) if to is None else self.byte(to[0]).int(to[1])

    def say(self, text, name=None, vars=False, to=None):
        """A message in white at the bottom frame, 10 ms a letter; vars: #n# shows variable n."""
        self.byte(105, 1, 1).int(0xFFFFFF, 0, 1000).utf(text).int(10).bool(vars, True).int(2, 0).bool(name is not None)
        if name:
            self.utf(name).int(0xFFFFFF, 0x000000, 0, 0)
        return self.put(to)

    def cmd(self, op, *fields, to=None):
        """105/op with fields as ('i', v), ('b', v), ('s', v), ('y', v) (int, bool, UTF, byte)."""
        self.byte(105, op)
        for kind, v in fields:
            {'i': self.int, 'b': self.bool, 's': self.utf, 'y': self.byte}[kind](v)
        return self.put(to)

    def transfer(self, map_id, x, y, facing, to=None):
        return self.byte(105, 0).int(map_id).byte(x, y, facing).bool(False, True).put(to)


def field_map(name, w, h, walls, events, encounters=None):
    o = Out().utf(name).int(3).utf('tiles.png', 'wall.png', 'wall.png').short(0, 0, 0).byte(1).int(w, h, 24)
    if encounters:  # (troop, weight, condition flag or -1) rows, then mean steps and spread
        rows, mean, spread = encounters
        o.int(len(rows))
        for r in rows:
            o.int(*r)
        o.int(mean, spread)
    else:
        o.int(0)
    o.utf('')
    wall = [[1 if x in (0, w - 1) or y in (0, h - 1) or (x, y) in walls else 0 for x in range(w)] for y in range(h)]
    for row in wall:
        o.byte(*row)
    o.short(*[1] * (w * h))                        # layer 1: floor everywhere
    for row in wall:
        o.short(*[2 if c else 0 for c in row])     # layer 2: walls
    o.short(*[0] * (w * h))
    write('text/%s' % name[1:], o.b + events.b)


# Map 3 (10x10, hero starts at (4,5) facing down): wall at (2,5); events:
# 0 villager (7,5): the other commands (variable, condition, gifts, party join, level, common event, picture,
#   weather, move route, self switch); its page 1 (self switch 0) says goodbye and clears it
# 1 autorun at (0,0): hero sprite, hero 1001001 joins, switch 0 (page 1 then shows, so it runs once)
# 2 elder (5,3): message with a name, choice Shop (buy) / Fight (troop 1, won/lost) / Travel (map 5 at (3,3))
# 3 merchant (2,2): sell shop.  4 transfer tile (8,8) -> map 5 at (2,2).  5 cat (7,2) on a looping route
# 6 crate (6,6): the hero can grab it and push it
ev = Script()
ev.byte(100).int(0).byte(7, 5)
ev.page(2, 'villager.png')
ev.cmd(7, ('i', 0), ('i', 1), ('i', 0), ('i', 1), ('i', 0))            # slots[0] += 1
ev.cmd(18, ('s', 'pic.png'), ('i', 60), ('i', 40))                        # a picture and rain while it talks
ev.cmd(25, ('i', 10), ('i', 3), ('i', 2))
ev.byte(113).int(2).byte(114).int(2)
ev.say('Visit #0#.', 'Villager', vars=True, to=(119, 2))
ev.cmd(8, ('i', 0), ('b', True), to=(119, 2))                            # self switch 0 on
ev.cmd(17, ('b', True), ('i', 0), ('i', 100), to=(120, 2))               # gold +100
ev.cmd(16, ('i', 1100001), ('b', True), ('i', 0), ('i', 2), to=(120, 2))  # 2 potions
ev.cmd(6, ('i', 1), ('b', True), to=(120, 2))                            # switch 1 on
ev.cmd(35, ('b', True), ('i', 1001002), to=(120, 2))                     # hero two joins
ev.byte(48).int(1001001, 2).put((120, 2))                                # hero one to level 2
ev.cmd(46, ('i', 1), to=(120, 2))                                        # common event 1
ev.say('Gifts!', 'Villager', to=(120, 2))
ev.byte(38).int(2).byte(7).int(1).put(None)                              # if switch 1: then / else
ev.cmd(45, ('i', 300))
ev.cmd(30)
ev.cmd(25, ('i', 0), ('i', 0), ('i', 0))
ev.byte(103).byte(107, 1).byte(107, 5).byte(107, 11)                     # route: down, toward the hero, face up
ev.byte(9).int(0).bool(False, False).put(None)
ev.byte(104)
ev.page(2, 'villager.png', self_bit=0)
ev.say('See you.', 'Villager')
ev.cmd(8, ('i', 0), ('b', False))
ev.byte(104, 101)

ev.byte(100).int(1).byte(0, 0)
ev.page(3)
ev.cmd(15, ('i', -1), ('s', 'hero.png'), ('i', 0))
ev.cmd(35, ('b', True), ('i', 1001001))
ev.cmd(6, ('i', 0), ('b', True))
ev.byte(104)
ev.page(0, switch=0).byte(104, 101)

ev.byte(100).int(2).byte(5, 3)
ev.page(2, 'elder.png')
ev.say('Welcome!', 'Elder')
ev.byte(110).int(0).byte(111).int(0).byte(112).int(0)
ev.byte(108, 122).int(1100001).byte(123).int(1200001).byte(123).int(1200002)
ev.byte(3).utf('system/trade_keeper.png', 'Shop', '', '', '', '').int(1, 1).put((116, 0))
ev.byte(113).int(1).byte(114).int(1)
ev.say('You won!', 'Elder', to=(119, 1))
ev.say('You lost...', 'Elder', to=(120, 1))
ev.byte(2).int(1).bool(True).int(1).bool(True, True, False).put((117, 0))
ev.transfer(5, 3, 3, 1, to=(118, 0))
ev.byte(20).int(0, 2).utf('Shop').int(0).utf('Fight').int(0).utf('Travel').int(0).int(0, -1).put(None)
ev.byte(104, 101)

ev.byte(100).int(3).byte(2, 2)
ev.page(2, 'merchant.png')
ev.say('I buy.', 'Merchant')
ev.byte(108, 3).utf('system/trade_keeper.png', 'Buyer', '', '', '', '').int(2, 1).put(None)
ev.byte(104, 101)

ev.byte(100).int(5).byte(7, 2)                                           # 5 cat (7,2): walks its route through obstacles
ev.byte(103, 107, 10).int(5).byte(107, 3, 107, 10).int(5).byte(107, 2)    # wait 5 ticks, right, wait, left
ev.page(0, 'cat.png', route=True, through=True).byte(104, 101)

ev.byte(100).int(4).byte(8, 8)
ev.page(1)
ev.transfer(5, 2, 2, 1)
ev.byte(104, 101)

ev.byte(100).int(6).byte(6, 6)
ev.page(0, 'crate.png', grab=True).byte(104, 101)
field_map('m3', 10, 10, {(2, 5)}, ev)

# Map 5 (8x9): random encounters with troop 2 (a battle after 6 steps); tile (2,4) leads back to map 3 at (7,8);
# the king (4,2) ends the game: credits and the clear record (op 36), then exit to the title (op 41);
# the save point (3,4), below where the elder's Travel lands, saves the game (op 10)
ev = Script()
ev.byte(100).int(0).byte(2, 4)
ev.page(1)
ev.transfer(3, 7, 8, 2)
ev.byte(104, 101)
ev.byte(100).int(1).byte(4, 2)
ev.page(2, 'king.png')
ev.cmd(36, ('i', 0), ('b', False))
ev.cmd(41)
ev.byte(104, 101)
ev.byte(100).int(2).byte(3, 4)
ev.page(2, 'villager.png')
ev.cmd(10)
ev.byte(104, 101)
field_map('m5', 8, 9, set(), ev, (((2, 1, -1),), 5, 0))

# Common event 1 (op 46, and the key item 1100003): variable 1 = 7
ce = Script().byte(0).short(-1)
ce.cmd(7, ('i', 1), ('i', 0), ('i', 0), ('i', 7), ('i', 0))
write('text/ce1', ce.b)

# --- items, equipment, menus, shop (/text/11xxxxx, /text/12xxxxx, menu and shop images) ---
MENU_BG, PANEL, CMD_BAR, CMD3_BAR, MONEY_BAR = (90, 50, 30), (50, 70, 110), (110, 30, 110), (30, 110, 110), (140, 90, 10)
TRADE_CURSOR, POPUP = (40, 90, 40), (60, 20, 20)


def item(id, icon, name, desc, use_type, hp, mp, event, max_stack, price, sellable, target, key, detail=None):
    """Inventory.loadItem's order (current.Item)."""
    o = Out().int(id).byte(icon).utf(name, desc).byte(use_type).short(hp, mp, 0, 0, 0, 0, 0, 0, event, 0, 0)
    o.short(max_stack, 0, price).bool(sellable).byte(target, 0).bool(key).byte(0, 0, 0).bool(detail is not None)
    if detail:
        o.utf(detail)
    write('text/%d' % id, o.b)


def equipment(id, kind, name, desc, atk, dfn, level, price, heroes):
    """Inventory.loadEquipment's order (current.Equipment): 13 stat shorts (one skipped), level, stack max/min, price."""
    o = Out().int(id).byte(kind).utf(name, desc).short(0, 0, 0, 0, 0, 0, atk, dfn, 0, 0, 0, 0, 0)
    o.short(level, 99, 0, price).bool(True).byte(0).byte(len(heroes)).int(*heroes).byte(0, 0).bool(False)
    write('text/%d' % id, o.b)


# icon frame 5 of item_icon.png is the items' (0..4 are the equipment kinds); use type 1 = not usable in the menu
item(1100001, 5, 'Potion', 'Restores 50 HP to one ally.', 0, 50, 0, 0, 99, 10, True, 1, False, 'system/detail_potion.png')
item(1100002, 5, 'Ether', 'Restores 20 MP to one ally.', 0, 0, 20, 0, 99, 30, True, 1, False)
item(1100003, 5, 'Old key', 'A key item. Using it starts an event.', 1, 0, 0, 1, 1, 0, False, 0, True)
HEROES = (1001001, 1001002)
equipment(1200001, 0, 'Sword', 'A plain sword. ATK +5.', 5, 0, 1, 50, HEROES)
equipment(1200002, 2, 'Armour', 'Leather armour. DEF +4.', 0, 4, 1, 40, HEROES)
equipment(1200003, 0, 'Great sword', 'A heavy blade for level 10. ATK +20.', 20, 0, 10, 500, HEROES)

# shared by the three menus and the shop
png('system/info_bg.png', 176, 200, MENU_BG)
png('system/info_bg2.png', 176, 200, PANEL)            # atlas the screens cut their panels from
png('system/info_sub.png', 102, 80, POPUP)             # popups: equip candidates, sort, messages
png('system/info_updown.png', 30, 12, WHITE)            # frames 15x12: up, down
png('system/item_icon.png', 6 * 13, 13, ORANGE)         # frames 13x13: 0..4 equipment kinds, 5 items
png('system/info_money_bg.png', 60, 14, (20, 110, 20))
png('system/info_atk.png', 14, 12, RED)
png('system/info_def.png', 14, 12, BLUE)
png('system/detail_potion.png', 60, 60, MINT)         # the potion's detail image (item menu popup)
# PartyStatusMenu
png('system/info_cmd_bg.png', 176, 17, CMD_BAR)
png('system/info_cmd_select.png', 5 * 16, 17, (250, 220, 120))  # frames 16x17: the 5 commands
png('system/info_cmd_enter.png', 5 * 16, 17, (250, 150, 150))
png('system/number_s_red.png', 70, 7, (230, 60, 60))     # frames 7x7: digits 0..9
png('system/number_s_blue.png', 70, 7, (60, 60, 230))
png('system/number_s_white.png', 70, 7, WHITE)
png('system/info_statebar.png', 40, 4, GREY)
png('system/info_plus.png', 7, 7, GREEN)
png('system/info_nagative.png', 7, 7, RED)
png('system/info_params.png', 48, 100, (120, 120, 60))
png('system/info_params2.png', 2 * 28, 12, (120, 120, 60))  # frames 28x12: ATK, DEF
png('system/info_mp_bg.png', 40, 16, (60, 60, 160))
png('system/info_leftright.png', 15, 12, WHITE)
png('system/info_bar_red.png', 3, 3, (230, 0, 0))        # frames 1x3: left end, middle, right end
png('system/info_bar_blue.png', 3, 3, (0, 0, 230))
png('system/skill_icon.png', 8 * 13, 13, SKY)            # frames 13x13
# ItemMenuScreen
png('system/info_cmd_bg3.png', 54, 27, CMD3_BAR)
png('system/info_cmd_select3.png', 2 * 27, 27, (250, 220, 120))  # frames 27x27: items, options
png('system/info_cmd_enter3.png', 2 * 27, 27, (250, 150, 150))
png('system/info_cursor.png', 10, 10, GOLD)
# MenuScreen
png('system/info_moneybar.png', 60, 14, MONEY_BAR)
# ShopScreen (also arrow.png above)
png('system/trade_number_money.png', 70, 7, WHITE)       # frames: digits 0..9
png('system/trade_number_addability.png', 70, 7, (60, 60, 230))
png('system/trade_number_delability.png', 70, 7, (230, 60, 60))
png('system/trade_cursor.png', 176, 18, TRADE_CURSOR)
png('system/trade_add.png', 7, 7, GREEN)
png('system/trade_del.png', 7, 7, RED)
png('system/trade__usingequipment.png', 10, 10, GOLD)
png('system/trade_explainbg.png', 176, 40, PANEL)
png('system/trade_keeper.png', 40, 39, ORANGE)          # the shopkeeper portrait event op 3 names

# --- battle (monsters, troops /text/Party, skills /text/Skill, states /text/State, animations) ---
BATTLE_BG, SLIME_C, BAT_C, SLASH_C, FIRE_C, HEAL_C = (30, 50, 30), (60, 200, 60), (150, 60, 200), WHITE, ORANGE, MINT


def anim(dir, id, w, h, image=None, ms=100):
    """An Animation (dir + id): one frame of ms, drawn straight (no tint). image = (id, colour) adds one cell
    covering the whole w x h picture dir + imagecontent/<id>.png (one flat colour); without, a blank timeline."""
    o = Out().short(w, h)
    if image is None:
        o.byte(0).short(0)
    else:
        o.byte(1).int(image[0]).short(1).byte(0).short(0)                        # cell 0: image 0, rect 0
        write(dir[1:] + 'imagecontent/%d' % image[0], Out().short(1, 0, 0, w, h).b)
        png('../%simagecontent/%d.png' % (dir[1:], image[0]), w, h, image[1])    # png() writes under images/
    o.short(1).short(ms).bool(False).int(0).byte(0, 0).short(0)                  # frame: duration, no blocks
    if image is None:
        o.short(0)
    else:
        o.short(1, 0, 0, 0).byte(0)                                              # piece: cell 0 at 0,0
    write(dir[1:] + str(id), o.bool(False).byte(0).b)


def effect(id, card):
    """A skill's effect (/file/animation/<id>): a blank 200 ms timeline whose frame shows card (layer 1) over
    every target."""
    write('file/animation/%d' % id, Out().byte(0).bool(False).int(100).int(card).byte(1).int(-1).byte(0)
          .int(-1).byte(0).short(1).bool(False, False).byte(1).bool(False, False, False).bool(False).b)


def skill(id, name, desc, target, use, mp, power, effect_id, states=()):
    """Ability's order: target type (1 one ally, 5 one enemy, 6 all enemies), use (0 anywhere, 1 battle only,
    2 menu only), MP cost, power (< 0 heals), effect animation; the first list adds states (id, %)."""
    o = Out().utf(name, desc).int(target, use, mp, power).bool(False).int(0, 0).int(*[0] * 6).int(0, 0, 0)
    o.int(effect_id).byte(len(states))
    for s, chance in states:
        o.int(s).byte(chance)
    write('text/Skill/%d' % id, o.byte(0).b)


def monster(id, name, anim_id, attack, dfn, gold, drop, lv):
    """A hero record (LevelTable.loadHero) with the battle animation and the default attack skill -1; ints
    #7 and #8 are the gold and the dropped item; the Lv row (one level, twice for levelUp's look-ahead)
    starts with the EXP it gives."""
    o = Out().utf(name, '', '', '').int(anim_id, anim_id, anim_id, -1, -1, -1).utf('')
    write('text/Hero/%d' % id, o.int(1, 1, attack, dfn, 0, 0, gold, drop).byte(0, 0, 0).b)
    write('text/Lv/%d' % id, Out().int(*lv).int(*lv).b)


png('battle_bg.png', 176, 200, BATTLE_BG)
anim('/animation/newsprite/', -1, 24, 32, (1, HERO_C))   # the heroes' idle, low-HP and fallen animation id
anim('/animation/newsprite/', 11, 32, 32, (11, SLIME_C))
anim('/animation/newsprite/', 12, 32, 24, (12, BAT_C))
anim('/file/newsprite/', 2, 16, 16, (2, SLASH_C))        # the effects' cards
anim('/file/newsprite/', 3, 24, 24, (3, FIRE_C))
anim('/file/newsprite/', 4, 24, 24, (4, HEAL_C))
anim('/file/newsprite/', 100, 32, 32, ms=200)  # the effects' blank timeline
effect(1, 2)
effect(2, 3)
effect(3, 4)
skill(-1, 'Attack', 'A plain blow.', 5, 1, 0, 0, 1)          # the default attack of heroes and monsters
skill(1, 'Fire', 'Burns one enemy and poisons it.', 5, 1, 5, 8, 2, ((1, 100),))
skill(2, 'Heal', 'Restores HP to one ally.', 1, 0, 4, -30, 3)
skill(3, 'Fire 2', 'Burns every enemy.', 6, 1, 8, 12, 2)
# State 1 poison: each round end takes 10% of max HP; after 3 rounds a 50% chance a round to wear off
write('text/State/1', Out().utf('Poison').bool(True).byte(0).short(-10).bool(False, False, False).byte(0, 3, 50, 0, 0)
      .bool(False).short(*[100] * 13).byte(0, 0).b)
#        EXP HP MP STR VIT AGI WIS ACC EVA MATK
monster(2001001, 'Slime', 11, 3, 2, 5, 0, (6, 24, 0, 3, 2, 3, 1, 80, 0, 100))
monster(2001002, 'Bat', 12, 3, 2, 7, 1100001, (8, 12, 10, 3, 2, 8, 1, 80, 0, 100))
# Troop 1 (the elder's battle): slime and bat, a text on round 1.  Troop 2 (map 5's encounters): one slime
write('text/Party/1', Out().byte(2).int(2001001, 40, 60, 2001002, 40, 110).utf('battle_bg.png', '').b)
write('text/Party/1e', Out().bool(False).int(0, 1).int(1, -1, -1, -1, -1).int(1).byte(1).utf('Monsters!').b)
write('text/Party/2', Out().byte(1).int(2001001, 40, 80).utf('battle_bg.png', '').b)
write('text/Party/2e', Out().bool(False).int(0, 0).b)
