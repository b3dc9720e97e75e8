#!/usr/bin/env python3
"""Seed images for the stand-in of the app's backend (stubs/server): one solid-coloured
96x96 square per sticker (lossless WebP) and per pack tray (PNG), named as seed.json uses them.
Run from anywhere: python3 stubs/server-data/make_images.py"""
import json
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
SIZE = 96


class Bits:
    """LSB-first bit writer, as the VP8L bitstream packs its fields."""

    def __init__(self):
        self.out = bytearray()
        self.acc = 0
        self.n = 0

    def put(self, value, nbits):
        for i in range(nbits):
            self.acc |= ((value >> i) & 1) << self.n
            self.n += 1
            if self.n == 8:
                self.out.append(self.acc)
                self.acc = 0
                self.n = 0

    def done(self):
        if self.n:
            self.out.append(self.acc)
        return bytes(self.out)


def webp(rgb):
    """A lossless WebP of one colour: every prefix code has a single symbol, so the pixels
    themselves take no bits."""
    r, g, b = rgb
    bits = Bits()
    bits.put(0x2F, 8)          # VP8L signature
    bits.put(SIZE - 1, 14)     # width - 1
    bits.put(SIZE - 1, 14)     # height - 1
    bits.put(0, 1)             # alpha_is_used
    bits.put(0, 3)             # version
    bits.put(0, 1)             # no transform
    bits.put(0, 1)             # no colour cache
    bits.put(0, 1)             # no meta prefix codes
    for symbol in (g, r, b, 255):  # green, red, blue, alpha: simple code, one 8-bit symbol
        bits.put(1, 1)
        bits.put(0, 1)
        bits.put(1, 1)
        bits.put(symbol, 8)
    bits.put(1, 1)             # distance: simple code, one 1-bit symbol 0
    bits.put(0, 1)
    bits.put(0, 1)
    bits.put(0, 1)
    data = bits.done()
    chunk = b"VP8L" + struct.pack("<I", len(data)) + data + (b"\0" if len(data) % 2 else b"")
    return b"RIFF" + struct.pack("<I", 4 + len(chunk)) + b"WEBP" + chunk


def png(rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)

    row = b"\0" + bytes(rgb) * SIZE
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", SIZE, SIZE, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * SIZE, 9))
            + chunk(b"IEND", b""))


def colour(hex_rgb):
    return tuple(int(hex_rgb[i:i + 2], 16) for i in (1, 3, 5))


def main():
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        seed = json.load(f)
    os.makedirs(os.path.join(HERE, "files"), exist_ok=True)
    written = []
    for pack in seed["packs"]:
        items = [(pack["trayImageFile"], pack["colour"])]
        items += [(s["original"], s["colour"]) for s in pack["stickers"]]
        for url, hex_rgb in items:
            name = url[len("/files/"):]
            data = png(colour(hex_rgb)) if name.endswith(".png") else webp(colour(hex_rgb))
            with open(os.path.join(HERE, "files", name), "wb") as out:
                out.write(data)
            written.append(name)
    print("wrote %d images" % len(written))


if __name__ == "__main__":
    main()
