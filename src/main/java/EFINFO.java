//Для получения атрибутов EF-файла используется структура EFINFO

class EFINFO {
public short  EfID; //тип short (2 байта)
public byte   EfType;//тип byte (1 байт)
public short EfSize;//размер в байтах
}
