/*
 * Exposes under /substituir-doc the endpoints around swapping an anexo through trocarAnexo. They
 * look up a document by numero and exercicio and load an anexo by process code, process exercício
 * and anexo code. They also repeat the gaveta, local de tramitação and document lookups offered
 * under /mesa-virtual-processo. Reads are annotated LOGADO_PODE_LER and the swap
 * LOGADO_PODE_LER_ALTERAR. The document lookup uses a Spring-injected
 * MesaVirtualEditorDocControlador, while the other handlers build a controller per call from the
 * inherited sessaoJwt.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormulario;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.documento.DocumentoVO;
import br.com.seltebex.tramitacaoprocesso.controller.local.tramitacao.LocalTramitacaoFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.MesaVirtualGavetaFormularioListagem;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.MesaVirtualEditorDocControlador;
import br.com.seltebex.tramitacaoprocesso.controller.mesavirtual.editordoc.TrocarAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.EditorAnexoVO;
import br.com.seltebex.tramitacaoprocesso.model.mesavirtual.TipoRegistro;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/substituir-doc")
public class TramitacaoProcessoMesaVirtualSubstituirDocRest extends TramitacaoProcessoBaseRest {

    /**
     * Set by Spring when the bean is created; only buscarDocumento uses this instance, and
     * substituir builds its own.
     */
    @Autowired
    private MesaVirtualEditorDocControlador mesaVirtualEditorDocControlador;

    public TramitacaoProcessoMesaVirtualSubstituirDocRest() {
        super("TramitacaoProcessoMesaVirtualSubstituirDocRest");
    }

    /**
     * Two integer segments. Spring prefers the more literal /pasta/documentos-combo over this
     * template, and non-numeric segments fail conversion before the lookup runs.
     */
    @GetMapping("/{numero}/{exercicio}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public DocumentoFormulario buscarDocumento(@PathVariable("numero") Integer numero, @PathVariable("exercicio") Integer exercicio){
        return this.mesaVirtualEditorDocControlador.buscarDocumentoSubstituicao(numero, exercicio);
    }

    /**
     * Three integer segments keep this mapping apart from the two-segment document lookup; the
     * request is forwarded to buscarAnexo together with the three codes.
     */
    @GetMapping("/{codigoProcesso}/{exercicioProcesso}/{codigoAnexo}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public EditorAnexoVO buscarAnexoAssinado(
            @PathVariable("codigoProcesso") Integer codigoProcesso,
            @PathVariable("exercicioProcesso") Integer exercicioProcesso,
            @PathVariable("codigoAnexo") Integer codigoAnexo) {
        return new AnexoControlador(sessaoJwt).buscarAnexo(codigoProcesso, exercicioProcesso, codigoAnexo, request);
    }

    @GetMapping("/local-tramitacao-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public LocalTramitacaoFormularioListagem getLocalTramitacaoCombo() {
        return new MesaVirtualControlador(sessaoJwt).listarLocaisTramitacaoDoUsuario(request);
    }

    /**
     * Literal single segments such as /local-tramitacao-combo take precedence over this template.
     * idsLocalTramitacao is null when it is omitted from the query string.
     */
    @GetMapping("/{tipoRegistro}")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public MesaVirtualGavetaFormularioListagem pesquisar(
            @PathVariable("tipoRegistro") TipoRegistro tipoRegistro,
            @RequestParam(required = false) List<UUID> idsLocalTramitacao) {
        return new MesaVirtualGavetaControlador(sessaoJwt).listarGavetasCombo(tipoRegistro, idsLocalTramitacao, request);
    }

    @GetMapping("/pasta/documentos-combo")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER)
    public DocumentoFormularioListagem listarComboDocumntos(DocumentoVO documentoRequest) {
        return new DocumentoControlador(sessaoJwt).listarComboDocumentos(documentoRequest, request);
    }

    /**
     * The JSON body names the anexo to swap in. The controller is built here with sessaoJwt
     * instead of using the injected field, and its messages are returned as they are.
     */
    @PostMapping("/substituir")
    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    public EsMensagens substituir(@RequestBody TrocarAnexoVO anexo){
        return new MesaVirtualEditorDocControlador(sessaoJwt).trocarAnexo(anexo);
    }
}
