#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs Maven copied to target/aars, links the resources with aapt,
checks that aapt's ids for the app equal the committed R.java, and tells Robolectric where the resources are."""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
MAIN = os.path.join(BASE, 'src', 'main')
PACKAGE = 'com.welnetix.weiyi'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(scope, classes_dir):
    """Puts each AAR's classes.jar into classes_dir; returns the (res dir, package) of each AAR."""
    found = []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', scope, '*.aar'))):
        out = os.path.join(TARGET, 'aars', 'unpacked', os.path.basename(aar)[:-4])
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith('META-INF/')])
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            found.append((res, package))
    return found


def ids(java):
    """{(type, name): value} of the int constants in an R.java."""
    result, kind = {}, None
    for line in java.splitlines():
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind:
            result[(kind, m.group(1))] = int(m.group(2), 0)
    return result


def main():
    classes = os.path.join(TARGET, 'classes')
    test_classes = os.path.join(TARGET, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    aars = unpack('main', classes)
    unpack('test', test_classes)

    gen = os.path.join(TARGET, 'generated-sources', 'aapt')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(MAIN, 'AndroidManifest.xml'),
           '-S', os.path.join(MAIN, 'res')]
    for res, _ in aars:
        cmd += ['-S', res]
    assets = os.path.join(MAIN, 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-F', apk, '-J', gen,
            '--extra-packages', ':'.join(sorted({p for _, p in aars}))]
    subprocess.run(cmd, check=True)

    generated = os.path.join(gen, *PACKAGE.split('.'), 'R.java')
    with open(generated, encoding='utf-8') as f:
        linked = ids(f.read())
    with open(os.path.join(MAIN, 'java', *PACKAGE.split('.'), 'R.java'), encoding='utf-8') as f:
        committed = ids(f.read())
    os.remove(generated)
    wrong = ['%s.%s: R.java %s, aapt %s' % (k[0], k[1], hex(v), hex(linked[k]))
             for k, v in sorted(committed.items()) if k in linked and linked[k] != v]
    if wrong:
        sys.exit('aapt ids differ from R.java:\n  ' + '\n  '.join(wrong))

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (apk, os.path.join(MAIN, 'AndroidManifest.xml'), assets, PACKAGE))


if __name__ == '__main__':
    main()
