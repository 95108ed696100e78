#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for here (run by exec-maven-plugin in generate-sources).

1. Each AAR that maven-dependency-plugin copied into target/aar: its classes.jar (and libs/*.jar) are
   unpacked into target/classes (target/test-classes for androidx.test), its res/ into target/aar-res.
2. Debian's aapt compiles src/main/res with the libraries' resources into target/resources.ap_ and
   writes the libraries' R classes into target/generated-sources/r.
3. Robolectric is told where the manifest and the resource table are (test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
framework = '/usr/share/android-framework-res/framework-res.apk'
manifest = os.path.join(root, 'src/main/AndroidManifest.xml')

# Libraries whose resources aapt compiles: all but the 28.0.0 support library (classes only: its
# resources clash with androidx', and the older UI finds its own resources by name) and the test ones.
def compiles_res(name):
    return not name.startswith(('com.android.support.', 'android.arch.', 'androidx.test.'))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(target, 'aar-jars', os.path.basename(aar) + '-' + os.path.basename(name))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, 'wb') as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF/'):
                            j.extract(entry, dest)


def patch_for_aapt(res):
    """What aapt2 accepts and Debian's aapt (1) does not: an attribute named twice in one
    declare-styleable, a format given to an android: attribute, the <id> tag, and an @id/ that a layout uses before it declares it."""
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')) + glob.glob(os.path.join(res, 'layout*', '*.xml')):
        with open(path, encoding='utf-8') as f:
            text = f.read()
        if '/layout' in path:
            new = re.sub(r'="@id/', '="@+id/', text)
        else:
            def dedupe(m):
                seen = set()
                def attr(a):
                    if a.group(1) in seen:
                        return ''
                    seen.add(a.group(1))
                    return a.group(0)
                return re.sub(r'<attr name="([^"]+)"[^>]*/>', attr, m.group(0))
            new = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
            new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        if new != text:
            with open(path, 'w', encoding='utf-8') as f:
                f.write(new)


def unpack_res(aar, name):
    dest = os.path.join(target, 'aar-res', name)
    shutil.rmtree(dest, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry.startswith('res/') or entry == 'AndroidManifest.xml':
                z.extract(entry, dest)
    patch_for_aapt(os.path.join(dest, 'res'))
    with open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    return (os.path.join(dest, 'res'), package) if os.path.isdir(os.path.join(dest, 'res')) else (None, package)


def main():
    stamp = os.path.join(target, 'aar', '.unpacked')
    aars = sorted(glob.glob(os.path.join(target, 'aar', '*.aar')))
    fresh = not os.path.exists(stamp) or any(os.path.getmtime(a) > os.path.getmtime(stamp) for a in aars)
    res_dirs, packages = [], []
    for aar in aars:
        name = os.path.basename(aar)[:-len('.aar')]
        if fresh:
            test = name.startswith('androidx.test.')
            unpack_classes(aar, os.path.join(target, 'test-classes' if test else 'classes'))
        if compiles_res(name):
            res, package = unpack_res(aar, name)
            if res:
                res_dirs.append(res)
                packages.append(package)
    open(stamp, 'w').close()

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-J', gen, '-F', os.path.join(target, 'resources.ap_'),
           '-S', os.path.join(root, 'src/main/res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')
    # The app's own R stands in the source tree with the packaged ids (pinned by res/values/public.xml).
    with open(manifest, encoding='utf-8') as f:
        app_package = re.search(r'package="([^"]+)"', f.read()).group(1)
    os.remove(os.path.join(gen, *app_package.split('.'), 'R.java'))

    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_merged_assets=%s\n' % os.path.join(root, 'src/main/assets'))
        f.write('android_custom_package=%s\n' % app_package)


if __name__ == '__main__':
    main()
