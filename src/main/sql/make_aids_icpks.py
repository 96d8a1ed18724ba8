#!/usr/bin/env python3
# 生成 src/main/assets/aids_icpks.json：AID参数与CA公钥，均为TLV十六进制串
# 两把CA公钥是本项目自行生成的测试密钥，不是银联的公钥
import hashlib, json, os


def tlv(tag, value):
    n = len(value) // 2
    length = '%02X' % n if n < 0x80 else ('81%02X' % n if n < 0x100 else '82%04X' % n)
    return tag + length + value


def aid(aid_hex, partial):
    return ''.join([tlv('9F06', aid_hex), tlv('DF01', '00' if partial else '01'), tlv('9F08', '0020'),
                    tlv('DF11', 'D84000A800'), tlv('DF12', 'D84004F800'), tlv('DF13', '0010000000'),
                    tlv('9F1B', '00000000'), tlv('DF15', '00000000'), tlv('DF16', '99'), tlv('DF17', '99'),
                    tlv('DF14', '9F3704'), tlv('DF18', '01'), tlv('9F33', 'E0F9C8'),
                    tlv('9F7B', '000000100000'), tlv('DF19', '000000100000'), tlv('DF20', '000000100000'),
                    tlv('DF21', '000000030000')])


def capk(rid, index, modulus, exponent='03'):
    checksum = hashlib.sha1(bytes.fromhex(rid + index + modulus + exponent)).hexdigest().upper()
    return ''.join([tlv('9F06', rid), tlv('9F22', index), tlv('DF05', '20301231'.encode().hex().upper()),
                    tlv('DF06', '01'), tlv('DF07', '01'), tlv('DF02', modulus), tlv('DF04', exponent),
                    tlv('DF03', checksum)])


data = {
    'aids': [aid('A000000333010101', True), aid('A000000333010102', True), aid('A000000333010103', True)],
    'icpks': [capk('A000000333', '80', 'B4E94FF04ACD49611E7F190547840C1BED7A9014DE1A7D0F4EFE0A4324B0338D66E62DB3FB77E4AE904319EBBE0D6AAD48E8C807EA7E7C3834949BE76B9CB4ECB55CF39119AE6771942688A31C6EAB451966C4402E76BA3733E9AA3999621D572EEEBEBA828ABFFD7F4200DA6A83AA5C567AB3CADD8C25BE27AB95FB868F92D9'),
              capk('A000000333', '81', 'A2EDC23FC5581F553A0EF0CFD9C50570593AA41E6C680377AE29DB3001A5978E05ADB5E659CAF81B6F9E195CCA22F8267AA635476CC69BA8D82304A6BD231A6B4EB30E68EECDA7EC3D457F04CD92428D61ED322CB1AF8631B274CB5E8FFAA5A25C9AD0AC9416C095753AFA8A8EB8B3D2F4BF3F21A91128CE5CE932D77BA0DD90B3EF0F2AA1FDF5093AC0E5A59C290373')],
}
path = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets', 'aids_icpks.json')
with open(path, 'w') as f:
    json.dump(data, f, indent=2)
    f.write('\n')
