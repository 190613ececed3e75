#!/usr/bin/env python3
"""Puts one short word on the placeholder images that are the only content of a control a user taps.

Needs Pillow (Debian: python3-pil) and the DejaVu fonts. Run once from the project root: it draws on the images as
they are, at their present size. A word is cut out of the shape (transparent) where the image is drawn through a
Compose Icon, whose tint colours every opaque pixel; elsewhere it is drawn in black or white, whichever contrasts more
with the shape's colour.
"""
from PIL import Image, ImageChops, ImageDraw, ImageFont, ImageOps

FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf"
ICONS = {  # image: (word, cut out)
    "return_icon": ("Back", True),
    "close_icon": ("Close", True),
    "send_coin_scan_icon": ("Scan", True),
    "webview_minimize_icon": ("Min", False),
    "add_icon": ("Add", False),
    "ic_delete_grey": ("Close", False),
}


def luminance(rgb):
    c = [v / 255 for v in rgb]
    c = [v / 12.92 if v <= 0.04045 else ((v + 0.055) / 1.055) ** 2.4 for v in c]
    return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2]


for name, (word, cut) in ICONS.items():
    path = f"src/main/res/drawable-nodpi/{name}.png"
    im = Image.open(path).convert("RGBA")
    w, h = im.size
    size = h // 3
    font = ImageFont.truetype(FONT, size)
    while size > 6 and font.getlength(word) > w * 0.72:  # keep the word inside the round shape
        size -= 1
        font = ImageFont.truetype(FONT, size)
    mask = Image.new("L", im.size, 0)
    draw = ImageDraw.Draw(mask)
    left, top, right, bottom = draw.textbbox((0, 0), word, font=font)
    draw.text(((w - left - right) / 2, (h - top - bottom) / 2), word, font=font, fill=255)
    if cut:
        im.putalpha(ImageChops.multiply(im.getchannel("A"), ImageOps.invert(mask)))
    else:
        lum = luminance(im.getpixel((w // 2, h // 2))[:3])
        ink = (255, 255, 255, 255) if 1.05 / (lum + 0.05) > (lum + 0.05) / 0.05 else (0, 0, 0, 255)
        im.paste(Image.new("RGBA", im.size, ink), mask=mask)
    im.save(path, optimize=True)
