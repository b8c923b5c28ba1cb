PHDRS { code PT_LOAD; data PT_LOAD; extra PT_LOAD; }
SECTIONS {
  . = 0x8000;
  .text : { *(.text) } :code
  . = . + 0x60;
  .data : { *(.data) } :data
  .bss : { *(.bss) } :data
  . = . + 0xf00;
  .extra : { *(.extra) } :extra
  .debug.soar 0 : { *(.debug.soar) } :NONE
}
