package br.com.seltebex.tramitacaoprocesso.controller.processo.consulta;

import br.com.seltebex.tramitacaoprocesso.controller.PDFUtil;
import br.com.seltebex.tramitacaoprocesso.model.comum.RecuperaArquivo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;

public class PdfMergerService {


    public File criaFichaComAnexo(byte[] headFicha, List<String> arquivos, String diretorio, String codigoAutenticacao, FichaProcessoReportVO ficha) throws IOException {
        File tempFile = Files.createTempFile("merged_", ".pdf").toFile();
        Files.write(tempFile.toPath(), headFicha);
        return juntarSomentePdfsEmArquivoTemporario(arquivos, tempFile, diretorio, codigoAutenticacao, ficha);
    }

    private File juntarPdfsEmArquivoTemporario(List<String> arquivos, File tempFile, String diretorio, String codigoAutenticacao, FichaProcessoReportVO ficha) throws IOException {
        // Cria o utilitário para juntar os PDFs
        PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();
        arquivos = arquivos.stream().filter(a -> a != null).collect(Collectors.toList());
        // Define o arquivo de destino como o arquivo temporário
        pdfMergerUtility.setDestinationFileName(tempFile.getAbsolutePath());

        // Adiciona o arquivo temporário como a base do merge
        pdfMergerUtility.addSource(tempFile);

        // Lista de arquivos temporários para rastrear
        List<Path> paths = new ArrayList<>();
        for (String file : arquivos) {
            // Constrói o caminho completo do arquivo
            String caminho = diretorio + "/" + file;

            // Verifica o tipo de arquivo
            String tipoArquivo = verificaTipoArquivo(file);

            try {
                switch (tipoArquivo) {
                    case "pdf" -> {
                        // Se for um PDF, adiciona diretamente ao utilitário
                        File pdf = new File(file);
                        pdfMergerUtility.addSource(pdf);
                        paths.add(pdf.toPath());
                    }
                    case "docx" -> {
                        // Se for um DOCX, converte para PDF e salva em um arquivo temporário
                        byte[] docxConvertido = PDFUtil.converterDocXParaPDF(new RecuperaArquivo().getFile(file, diretorio), diretorio);
                        docxConvertido = PDFUtil.autenticar(docxConvertido, codigoAutenticacao, ficha);
                        File docx = salvarByteArrayComoArquivoTemporario(docxConvertido, "temp_docx_", ".pdf");
                        paths.add(docx.toPath());
                        pdfMergerUtility.addSource(docx);
                    }
                    case "imagem" -> {
                        // Se for uma imagem, converte para PDF e salva em um arquivo temporário
                        byte[] imagemBytes = FileUtils.readFileToByteArray(arquivoNoDiretorio(diretorio, caminho));
                        byte[] imgConvertida = PDFUtil.converterImagemParaPDF(imagemBytes);
                        imgConvertida = PDFUtil.autenticar(imgConvertida, codigoAutenticacao, ficha);
                        File imagem = salvarByteArrayComoArquivoTemporario(imgConvertida, "temp_imagem_", ".pdf");
                        paths.add(imagem.toPath());
                        pdfMergerUtility.addSource(imagem);
                    }
                    default -> System.out.println("Arquivo " + file + " não pode ser covertido em pdf");
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Realiza o merge usando OPTIMIZE_RESOURCES_MODE (cache em arquivo temporário)
        pdfMergerUtility.setDocumentMergeMode(PDFMergerUtility.DocumentMergeMode.OPTIMIZE_RESOURCES_MODE);
        pdfMergerUtility.mergeDocuments(IOUtils.createTempFileOnlyStreamCache());



        // Após o merge, remove os arquivos temporários criados
        for (Path path : paths) {
            if (Files.exists(path)) {
                Files.delete(path);
            }
        }

        return tempFile; // Retorna o arquivo temporário com o PDF final
    }

    public String verificaTipoArquivo(String nomeArquivo) {
        String tipo = "naoConverte";

        String nome = nomeArquivo.toLowerCase();
        if (nome.endsWith(".pdf")) {
            tipo = "pdf";
            return tipo;
        } else if (nome.endsWith(".docx")) {
            tipo = "docx";
            return tipo;
        }

        String[] tiposImagem = {"jpg", "jpeg", "png", "bmp", "gif"};
        for (String tipoImg : tiposImagem) {
            if (nome.endsWith("." + tipoImg)) {
                tipo = "imagem";
                return tipo;
            }
        }

        return tipo;
    }

    private static File arquivoNoDiretorio(String diretorio, String caminho) throws IOException {
        Path base = Paths.get(diretorio + "/").toAbsolutePath().normalize();
        Path alvo = Paths.get(caminho).toAbsolutePath().normalize();
        if (!alvo.startsWith(base)) {
            throw new IOException("Arquivo fora do diretório: " + caminho);
        }
        return alvo.toFile();
    }

    public File salvarByteArrayComoArquivoTemporario(byte[] conteudo, String prefixo, String sufixo) throws IOException {
        if (conteudo == null) {
            System.out.println("O conteúdo do arquivo não pode ser null.");
        }

        // Cria um arquivo temporário
        File arquivoTemporario = Files.createTempFile(prefixo, sufixo).toFile();
        if (arquivoTemporario != null && arquivoTemporario.exists()) {
            // Escreve o conteúdo do byte array no arquivo temporário
            Files.write(arquivoTemporario.toPath(), conteudo);
        } else {
            throw new IOException("Falha ao criar arquivo temporário.");
        }

        return arquivoTemporario;
    }

    public String criaArquivoPdfTemporario(byte[] arquivo, String nomeArquivo) throws IOException {
        File tempFile = Files.createTempFile("temp_", nomeArquivo).toFile();
        Files.write(tempFile.toPath(), arquivo);
        return tempFile.getAbsolutePath();
    }

    private File juntarSomentePdfsEmArquivoTemporario(List<String> arquivos, File tempFile, String diretorio, String codigoAutenticacao, FichaProcessoReportVO ficha) throws IOException {
        // Cria o utilitário para juntar os PDFs
        PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();
        arquivos = arquivos.stream().filter(a -> a != null).collect(Collectors.toList());
        // Define o arquivo de destino como o arquivo temporário
        pdfMergerUtility.setDestinationFileName(tempFile.getAbsolutePath());

        // Adiciona o arquivo temporário como a base do merge
        pdfMergerUtility.addSource(tempFile);

        // Lista de arquivos temporários para rastrear
        List<Path> paths = new ArrayList<>();


        for (String file : arquivos) {
            // Constrói o caminho completo do arquivo
            String caminho = diretorio + "/" + file;

            // Verifica o tipo de arquivo
            String tipoArquivo = verificaTipoArquivo(file);

            try {
                switch (tipoArquivo) {
                    case "pdf" -> {
                        // Se for um PDF, adiciona diretamente ao utilitário
                        File pdf = new File(file);
                        pdfMergerUtility.addSource(pdf);
                        paths.add(pdf.toPath());
                    }
                    case "imagem" -> {
                        // Se for uma imagem, converte para PDF e salva em um arquivo temporário
                        byte[] imagemBytes = FileUtils.readFileToByteArray(arquivoNoDiretorio(diretorio, caminho));
                        byte[] imgConvertida = PDFUtil.converterImagemParaPDF(imagemBytes);
                        if (imgConvertida == null) {
                            continue;
                        }
                        imgConvertida = PDFUtil.autenticar(imgConvertida, codigoAutenticacao, ficha);
                        File imagem = salvarByteArrayComoArquivoTemporario(imgConvertida, "temp_imagem_", ".pdf");
                        paths.add(imagem.toPath());
                        pdfMergerUtility.addSource(imagem);
                    }
                    default -> System.out.println("Arquivo " + file + " não pode ser covertido em pdf");
                }
            } catch (IOException e) {
                for (Path path : paths) {
                    Files.deleteIfExists(path);
                }
                throw new RuntimeException(e);
            }
        }

        // Realiza o merge de todos os arquivos em um único arquivo PDF usando OPTIMIZE_RESOURCES_MODE (cache em arquivo temporário)
        pdfMergerUtility.setDocumentMergeMode(PDFMergerUtility.DocumentMergeMode.OPTIMIZE_RESOURCES_MODE);
        pdfMergerUtility.mergeDocuments(IOUtils.createTempFileOnlyStreamCache());


        // Após o merge, remove os arquivos temporários criados
        for (Path path : paths) {
            if (Files.exists(path)) {
                Files.delete(path);
            }
        }

        return tempFile; // Retorna o arquivo temporário com o PDF final
    }

}
