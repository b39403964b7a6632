#!/usr/bin/env python3
"""Rewrites the old Android support-library names in compiled classes to their AndroidX names,
as the Android build's Jetifier does for libraries that were published against the support library
(SmartRefreshLayout). Usage: jetify.py DIR  (rewrites every .class file under DIR in place)."""
import os, struct, sys

MAP = [  # longest prefixes first
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
    ('android/support/annotation/', 'androidx/annotation/'),
]
MAP += [('android/support/v4/view/' + n, 'androidx/core/view/' + n) for n in (
    'NestedScrollingChildHelper', 'NestedScrollingChild', 'NestedScrollingParentHelper',
    'NestedScrollingParent', 'ScrollingView', 'ViewCompat')]
MAP += [(old.replace('/', '.'), rep.replace('/', '.')) for old, rep in MAP]

def rewrite(data):
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i, changed = [data[:10]], 10, 1, False
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + n]
            new = text
            for old, rep in MAP:
                new = new.replace(old.encode(), rep.encode())
            changed |= new != text
            out.append(bytes([1]) + struct.pack('>H', len(new)) + new)
            pos += 3 + n
        else:
            size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2,
                    17: 4, 18: 4, 19: 2, 20: 2}[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b''.join(out) if changed else None

for root, _, files in os.walk(sys.argv[1]):
    for name in files:
        if name.endswith('.class'):
            path = os.path.join(root, name)
            with open(path, 'rb') as f:
                data = f.read()
            if b'android/support/' in data:
                new = rewrite(data)
                if new:
                    with open(path, 'wb') as f:
                        f.write(new)
