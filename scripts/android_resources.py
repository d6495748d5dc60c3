#!/usr/bin/env python3
"""The resource step of the build, run by the pom in generate-sources.

It unpacks the .aar libraries that the dependency plugin copied to target/aars (spectrum, built on the old
support library, is jetified first), puts their classes into target/classes, makes their res/ folders
linkable by Debian's aapt (v1, against the API 29 framework-res.apk), lets aapt write R.java for the app
and every library plus the resource package, and writes the test_config.properties that Robolectric reads.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
AARS, LIBS, GEN = (os.path.join(TARGET, d) for d in ('aars', 'aar', 'generated-sources/r'))
CLASSES = os.path.join(TARGET, 'classes')
NEWER_ATTRS = {'lStar': 16844359}   # framework attributes newer than API 29, with their API 35 ids


def unpack(aars, libs, classes):
    """Unpacks each aar once; their classes go to the classes folder."""
    jetified = os.path.join(TARGET, 'jetified')
    for aar in sorted(glob.glob(os.path.join(aars, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(libs, name)
        if os.path.isdir(out):
            continue
        if name.startswith('spectrum-'):
            os.makedirs(jetified, exist_ok=True)
            converted = os.path.join(jetified, name + '.aar')
            subprocess.run(['java', '-cp', os.path.join(TARGET, 'jetifier', '*'),
                            os.path.join(BASE, 'scripts', 'Jetify.java'), aar, converted], check=True)
            aar = converted
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if n.endswith('.class') and 'module-info' not in n])


def framework_attrs():
    cache = os.path.join(TARGET, 'framework-attrs.txt')
    if not os.path.exists(cache):
        dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        open(cache, 'w').write('\n'.join(sorted(set(re.findall(r'android:attr/(\w+)', dump)))))
    return set(open(cache).read().split())


def prepare(root, fw):
    """Rewrites copies of the libraries' res/ folders into what aapt v1 reads."""
    for d in glob.glob(f'{root}/*/*-v3[0-9]'):
        shutil.rmtree(d)
    values = glob.glob(f'{root}/*/values*/*.xml')
    macros = {}
    for f in values:
        macros.update((n, v.strip()) for n, v in re.findall(r'<macro name="([^"]*)">(.*?)</macro>', open(f).read(), re.S))

    def expand(s):
        for _ in range(5):
            s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        return s
    defined = set()
    for f in values:
        s = re.sub(r'<!--.*?-->', '', open(f).read(), flags=re.S)
        defined.update(re.findall(r'<attr[^>]*?name="([^"]+)"[^>]*?format=', s))
        defined.update(re.findall(r'<attr[^>]*?format="[^"]*"[^>]*?name="([^"]+)"', s))
        defined.update(re.findall(r'<attr name="([^"]+)"[^/>]*>\s*<(?:enum|flag)', s))
    given = set()

    def attr(m):
        n = m.group(1)
        if n.startswith('android:'):
            return m.group(0) if n[8:] in fw else ''
        if n not in defined and n not in given:
            given.add(n)
            return f'<attr name="{n}" format="reference"/>'
        return m.group(0)

    def dedupe(m):
        seen, out = set(), []
        for a in re.findall(r'<attr[^>]*/>|<attr[^>]*>.*?</attr>', m.group(2), re.S):
            n = re.search(r'name="([^"]+)"', a).group(1)
            if n not in seen:
                seen.add(n)
                out.append(a)
        return m.group(1) + '\n'.join(out) + m.group(3)
    for f in glob.glob(f'{root}/*/*/*.xml'):
        s = o = open(f).read()
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<macro name="[^"]*">.*?</macro>', '', s, flags=re.S)
        s = expand(s)
        s = s.replace('"@id/', '"@+id/')
        s = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', s)
        s = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        s = re.sub(r'<attr name="([^"]+)"\s*/>', attr, s)
        s = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', dedupe, s, flags=re.S)
        if s != o:
            open(f, 'w').write(s)


def patch_r(libs, gen):
    """Puts the framework attributes aapt lacks back into the styleables of every R.java."""
    need = {}
    for f in glob.glob(f'{libs}/*/res/values*/*.xml'):
        for name, body in re.findall(r'<declare-styleable name="([^"]+)">(.*?)</declare-styleable>', open(f).read(), re.S):
            for a in NEWER_ATTRS:
                if f'name="android:{a}"' in body:
                    need.setdefault(name.replace('.', '_'), set()).add(a)
    arr = lambda st: r'(public static (?:final )?int\[\] ' + st + r' = \{)([^}]*)(\};)'
    for rf in glob.glob(f'{gen}/**/R.java', recursive=True):
        s = open(rf).read()
        for st, attrs in need.items():
            for a in attrs:
                m = re.search(arr(st), s)
                if not m:
                    continue
                ids = sorted([int(x, 0) for x in m.group(2).split(',') if x.strip()] + [NEWER_ATTRS[a]])
                p = ids.index(NEWER_ATTRS[a])
                s = re.sub(r'(public static (?:final )?int ' + st + r'_\w+ ?= ?)(\d+);',
                           lambda mm: f'{mm.group(1)}{int(mm.group(2)) + (int(mm.group(2)) >= p)};', s)
                s = s.replace(m.group(0), m.group(1) + ', '.join(map(hex, ids)) + m.group(3))
                s = re.sub(arr(st), lambda mm: f'public static int {st}_android_{a} = {p};\n    ' + mm.group(0), s, count=1)
        open(rf, 'w').write(s)


def shrink_r(libs, gen):
    """Keeps in each library's R.java only the symbols its R.txt declares (aapt v1 gives every package them all)."""
    keep = {}
    for lib in glob.glob(os.path.join(libs, '*')):
        if os.path.exists(os.path.join(lib, 'R.txt')):
            package = re.search(r'package="([^"]+)"', open(os.path.join(lib, 'AndroidManifest.xml')).read()).group(1)
            keep.setdefault(package, set()).update(tuple(l.split()[1:3]) for l in open(os.path.join(lib, 'R.txt')) if l.strip())
    for package, symbols in keep.items():
        rf = os.path.join(gen, *package.split('.'), 'R.java')
        out, kind, skip, comment = [], None, False, False
        for line in open(rf):
            s = line.strip()
            if comment or s.startswith('/*'):
                comment = not s.endswith('*/')
                continue
            m = re.match(r'public static final class (\w+)', s)
            kind = m.group(1) if m else kind
            m = re.match(r'public static (?:final )?int(?:\[\])? (\w+)', s)
            skip = (kind, m.group(1)) not in symbols if m else skip
            if not skip:
                out.append(line)
            skip = skip and not s.endswith(';')
        open(rf, 'w').write(''.join(out))


def up_to_date(apk):
    inputs = [MANIFEST, os.path.abspath(__file__)] + glob.glob(os.path.join(BASE, 'src', 'main', 'res', '**'), recursive=True)
    return os.path.exists(apk) and os.path.isdir(GEN) and max(map(os.path.getmtime, inputs)) < os.path.getmtime(apk)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    unpack(AARS, LIBS, CLASSES)
    unpack(*(os.path.join(TARGET, d) for d in ('test-aars', 'test-aar', 'test-classes-aar')))  # Robolectric's own
    apk = os.path.join(TARGET, 'resources.ap_')
    if up_to_date(apk):
        return
    libres = os.path.join(TARGET, 'libres')
    shutil.rmtree(libres, ignore_errors=True)
    packages, folders = [], []
    for lib in sorted(glob.glob(os.path.join(LIBS, '*'))):
        manifest = open(os.path.join(lib, 'AndroidManifest.xml')).read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(lib, 'res')) and os.listdir(os.path.join(lib, 'res')):
            shutil.copytree(os.path.join(lib, 'res'), os.path.join(libres, os.path.basename(lib)))
            folders.append(os.path.join(libres, os.path.basename(lib)))
    prepare(libres, framework_attrs())
    new, old = GEN + '.new', GEN + '.old'
    shutil.rmtree(new, ignore_errors=True)
    os.makedirs(new)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', MANIFEST, '-S', os.path.join(BASE, 'src', 'main', 'res')]
    for f in folders:
        cmd += ['-S', f]
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', new, '--extra-packages', ':'.join(sorted(set(packages) - {'com.selroza'})), '-F', apk]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')
    patch_r(LIBS, new)
    shrink_r(LIBS, new)
    shutil.rmtree(old, ignore_errors=True)
    if os.path.isdir(GEN):
        os.rename(GEN, old)
    os.rename(new, GEN)
    shutil.rmtree(old, ignore_errors=True)
    config = os.path.join(CLASSES, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={apk}\nandroid_merged_manifest={MANIFEST}\nandroid_custom_package=com.selroza\n')
        if os.path.isdir(assets):
            f.write(f'android_merged_assets={assets}\n')


if __name__ == '__main__':
    main()
