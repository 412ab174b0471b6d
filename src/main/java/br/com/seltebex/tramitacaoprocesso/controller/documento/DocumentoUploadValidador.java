/*
 * Checks an upload request and gathers every problem into one EsMensagens instead of stopping at
 * the first. The checks are built once in the constructor as chains of ValidadoresDocumento rules.
 * validar runs the content and size chains on each attachment, then the count and folder chains on
 * the whole request.
 */
package br.com.seltebex.tramitacaoprocesso.controller.documento;

import br.com.seltebex.tramitacaoprocesso.controller.validador.ValidadorEmCadeia;
import br.com.seltebex.utils.front.mensagem.EsMensagens;
import br.com.seltebex.utils.front.mensagem.TipoMensagem;

import java.util.UUID;

import org.springframework.stereotype.Component;

/**
 * Classe utilizada para validar o payload {@link DocumentoUploadVO}
 */
@Component
public class DocumentoUploadValidador {
    /**
     * This is 104,857,600 bytes, which fits in an Integer.
     */
    private static final Integer TAMANHO_MAXIMO_ARQUIVO = 100 * 1024 * 1024; // 100 MB

    private final ValidadoresDocumento validadores;

    private final ValidadorEmCadeia<String> validadorBase64;
    private final ValidadorEmCadeia<UUID> validadorUUID;
    private final ValidadorEmCadeia<Integer> validadorTamanhoArquivo;
    private final ValidadorEmCadeia<Integer> validadorQuantidadeArquivos;

    public DocumentoUploadValidador(ValidadoresDocumento validadoresDocumento) {
        this.validadores = validadoresDocumento;

        this.validadorBase64 = new ValidadorEmCadeia<String>()
                                .adicionar(validadores.naoEmBranco())
                                .adicionar(validadores.ehStringBase64())
                                .interromperAoFalhar(true);
        
        this.validadorTamanhoArquivo = new ValidadorEmCadeia<Integer>().adicionar(validadores.tamanhoMaximo());
        this.validadorUUID = new ValidadorEmCadeia<UUID>().adicionar(validadores.naoNulo());
        // The count check reuses the tamanhoMaximo rule; its limit is supplied on each call rather
        // than fixed here.
        this.validadorQuantidadeArquivos = new ValidadorEmCadeia<Integer>().adicionar(validadores.tamanhoMaximo());
    }

    public EsMensagens validar(DocumentoUploadVO documentoUploadVO, Integer maxArquivosSimultaneos) {
        final EsMensagens esMensagens = new EsMensagens();

        // The attachment list must not be null here, because it is iterated directly.
        documentoUploadVO.getAnexos().forEach(anexo -> {
            validadorBase64.validar(anexo.getAnexo(), "anexoBase64", esMensagens);
            validadorTamanhoArquivo.validar(anexo.getTamanho(), "tamanhoAnexo",  esMensagens, TipoMensagem.ERRO,  TAMANHO_MAXIMO_ARQUIVO);
        });

        // The caller passes this limit in after reading it from the client's parameters.
        validadorQuantidadeArquivos.validar(documentoUploadVO.getAnexos().size(), "anexos", esMensagens, TipoMensagem.ERRO, maxArquivosSimultaneos);
        // A missing folder id is reported as AVISO rather than ERRO.
        validadorUUID.validar(documentoUploadVO.getIdMesaVirtualPasta(), "idMesaVirtualPasta", esMensagens, TipoMensagem.AVISO);
        
        return esMensagens;
    }
}
