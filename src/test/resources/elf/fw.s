# Firmware fixture: linked by fw.ld into three PT_LOAD segments.
    .text
    .globl _start
_start:
    movl $calib, %eax
    call helper
    ret
helper:
    ret

    .data
    .globl calib
    .type calib, @object
    .size calib, 8
calib:
    .long 0x11223344, 0x55667788
    .globl _java_kernel_addresses_table_start
_java_kernel_addresses_table_start:
    .long 0xa1, 0xa2, 0xa3
    .globl _java_kernel_addresses_table_end
_java_kernel_addresses_table_end:
    .globl fw_java_kernel_addresses_table_start
fw_java_kernel_addresses_table_start:
    .long 0xb1, 0xb2
    .globl fw_java_kernel_addresses_table_end
fw_java_kernel_addresses_table_end:
    .globl _java_vm_entry
_java_vm_entry:
    .long 0

    .bss
    .globl buffer
buffer:
    .zero 32

    .section .extra,"aw",@progbits
    .globl extra_word
extra_word:
    .long 0xcafebabe

    .section .debug.soar,"",@progbits
    .byte 1, 2, 3, 4, 5

    .globl ON_feature, fwON_feature, fw_java_thing, plain_symbol
    .set ON_feature, 0x1234
    .set fwON_feature, 0x5678
    .set fw_java_thing, 0x9abc
    .set plain_symbol, 0x42
