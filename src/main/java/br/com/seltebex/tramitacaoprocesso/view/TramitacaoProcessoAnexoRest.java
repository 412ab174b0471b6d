/*
 * Exposes HTTP endpoints under /anexo for reading, bundling, repaging and flagging process
 * attachments. Each handler builds a new AnexoControlador from the inherited sessaoJwt and
 * forwards its arguments to it. Most lookups come in pairs: the second form adds an idCliente path
 * segment, and the first passes null in that slot. The injected SimpMessagingTemplate goes only to
 * the base64, compaction and zip calls, and the two zip endpoints wrap the returned bytes as a
 * file download. Only the visualizaWeb update handles errors itself; every other handler lets
 * exceptions propagate to Spring.
 */
package br.com.seltebex.tramitacaoprocesso.view;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;
import br.com.seltebex.autorizacao.util.interfaces.AcessoPublico;
import br.com.seltebex.autorizacao.util.interfaces.RequerPermissao;
import br.com.seltebex.tramitacaoprocesso.controller.AssinanteVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.AnexoOcorrenciaVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.SubstituicaoAnexoHistoricoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoControlador;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.AnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.CompactarAnexoVO;
import br.com.seltebex.tramitacaoprocesso.controller.processo.anexo.FormularioAnexoAssinaturaVO;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/anexo")
public class TramitacaoProcessoAnexoRest extends TramitacaoProcessoBaseRest {

    private static final Logger log = LoggerFactory.getLogger(TramitacaoProcessoAnexoRest.class);

    /**
     * Injected by Spring and never reassigned; only the base64, compaction and zipped-attachment
     * handlers pass it to the controller.
     */
    @Autowired
    private SimpMessagingTemplate simpMessagingTemplate;

    /**
     * Passes this class's name to the base constructor as a literal string, so renaming the class
     * does not change the label.
     */
    public TramitacaoProcessoAnexoRest() {
        super("TramitacaoProcessoAnexoRest");
    }

    /**
     * Requires only a logged-in session, and is the only handler here that forwards the inherited
     * request object.
     */
    @RequerPermissao(permissao = NivelPermissao.LOGADO)
    @GetMapping(value = "/{idProcessoAnexo}/assinantes-externos")
    public List<AssinanteVO> assinantesExternos(@PathVariable("idProcessoAnexo") UUID idProcessoAnexo) {
        return new AnexoControlador(sessaoJwt).listarAssinantesExternos(idProcessoAnexo, request);
    }

    /**
     * The signature id is null when the query parameter is omitted, and idCliente is fixed to
     * null, which is the only difference from the overload below.
     */
    @AcessoPublico
    @GetMapping(value = "/buscar-anexo/{idProcessoAnexo}")
    public AnexoVO buscarAnexo(@PathVariable("idProcessoAnexo") UUID idProcessoAnexo, @RequestParam(required = false) UUID idProcessoAnexoAssinatura) {
        return new AnexoControlador(sessaoJwt).buscarAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, null);
    }


    /**
     * The argument order differs from the URL order: GET
     * /anexo/buscar-anexo/{a}/{c}?idProcessoAnexoAssinatura={s} calls buscarAnexo(a, s, c).
     */
    @AcessoPublico
    @GetMapping(value = "/buscar-anexo/{idProcessoAnexo}/{idCliente}")
    public AnexoVO buscarAnexo(@PathVariable("idProcessoAnexo") UUID idProcessoAnexo, @PathVariable("idCliente") UUID idCliente, @RequestParam(required = false) UUID idProcessoAnexoAssinatura) {
        return new AnexoControlador(sessaoJwt).buscarAnexo(idProcessoAnexo, idProcessoAnexoAssinatura, idCliente);
    }

    /**
     * Both id lists are optional and bound as plain strings, so an omitted parameter reaches the
     * controller as null and ids are not parsed here; ?idsAnexo=x&idsAnexo=y yields a two-element
     * list.
     */
    @AcessoPublico
    @GetMapping(value = "/buscar-base64-anexos")
    public List<AnexoVO> buscarAnexos(@RequestParam(required = false) List<String> idsAnexo, @RequestParam(required = false) List<String> idsAssinatura) {
        return new AnexoControlador(sessaoJwt).buscarBase64Anexos(idsAnexo, idsAssinatura, simpMessagingTemplate, null);
    }

    @AcessoPublico
    @GetMapping(value = "/buscar-base64-anexos/{idCliente}")
    public List<AnexoVO> buscarAnexos(@PathVariable("idCliente") UUID idCliente, @RequestParam(required = false) List<String> idsAnexo, @RequestParam(required = false) List<String> idsAssinatura) {
        return new AnexoControlador(sessaoJwt).buscarBase64Anexos(idsAnexo, idsAssinatura, simpMessagingTemplate, idCliente);
    }

    /**
     * Returns nothing because the controller writes straight to the servlet response; the body
     * parameter named request hides the inherited request field inside this method.
     */
    @AcessoPublico
    @PostMapping(value = "/compactar-base64-anexos")
    public void compactarAnexos(@RequestBody CompactarAnexoVO request, HttpServletResponse response) {
        new AnexoControlador(sessaoJwt).compactarBase64Anexos(request, null, simpMessagingTemplate, response);
    }

    @AcessoPublico
    @PostMapping(value = "/compactar-base64-anexos/{idCliente}")
    public void compactarAnexos(@PathVariable("idCliente") UUID idCliente, @RequestBody CompactarAnexoVO request, HttpServletResponse response) {
        new AnexoControlador(sessaoJwt).compactarBase64Anexos(request, idCliente, simpMessagingTemplate, response);
    }

    @RequerPermissao(permissao = NivelPermissao.LOGADO_PODE_LER_ALTERAR)
    @PutMapping(value = "/repaginar-anexos")
    public EsMensagens repaginarAnexos(@RequestBody List<AnexoOcorrenciaVO> request) {
        return new AnexoControlador(sessaoJwt).alterarPaginacaoAnexo(request);
    }

    /**
     * Uses POST so the selection travels in the JSON body; a completed call always replies 200
     * with the zip bytes named output.zip.
     */
    @AcessoPublico
    @PostMapping(value = "/buscar-anexos-compactados")
    public ResponseEntity<byte[]> buscarAnexosCompactados(@RequestBody FormularioAnexoAssinaturaVO formulario) {
        var arquivos = new AnexoControlador(sessaoJwt).buscarAnexosCompactados(formulario, simpMessagingTemplate, null);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        headers.setContentDispositionFormData("attachment", "output.zip");
        // Content-Length comes from the array length, so a null result from the controller throws
        // here before any response is built.
        headers.setContentLength(arquivos.length);

        return new ResponseEntity<>(arquivos, headers, HttpStatus.OK);
    }

    /**
     * Identical to the handler above except that idCliente from the path replaces the null client
     * argument.
     */
    @AcessoPublico
    @PostMapping(value = "/buscar-anexos-compactados/{idCliente}")
    public ResponseEntity<byte[]> buscarAnexosCompactados(@PathVariable("idCliente") UUID idCliente, @RequestBody FormularioAnexoAssinaturaVO formulario) {
        var arquivos = new AnexoControlador(sessaoJwt).buscarAnexosCompactados(formulario, simpMessagingTemplate, idCliente);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        headers.setContentDispositionFormData("attachment", "output.zip");
        headers.setContentLength(arquivos.length);

        return new ResponseEntity<>(arquivos, headers, HttpStatus.OK);
    }
    /**
     * The body is a bare JSON boolean such as true; the reply echoes the controller's returned
     * value, e.g. {"visualizaWeb": true}.
     */
    @AcessoPublico
    @PostMapping("/atualizar-visualizaweb/{idProcesso}/{idAnexo}")
    public ResponseEntity<Map<String, Boolean>> atualizarVisualizaWeb(
            @PathVariable UUID idProcesso,
            @PathVariable UUID idAnexo,
            @RequestBody Boolean visualizaWeb) {
        // Any exception is printed and turned into status 500 with visualizaWeb false, so callers
        // must check the status to tell a failure from a stored false.
        try {
            boolean valorAtualizado = new AnexoControlador(sessaoJwt).atualizarStatusAnexoWeb(idProcesso, idAnexo, visualizaWeb);

            Map<String, Boolean> response = Collections.singletonMap("visualizaWeb", valorAtualizado);
            return ResponseEntity.ok(response);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .body(Collections.singletonMap("visualizaWeb", false));
        }
    }

    @AcessoPublico
    @GetMapping("/buscar-anexo-historico/{idProcessoAnexoHistorico}")
    public SubstituicaoAnexoHistoricoVO buscarAnexoHistorico(@PathVariable UUID idProcessoAnexoHistorico) {
        return new AnexoControlador(sessaoJwt).buscarAnexoHistorico(idProcessoAnexoHistorico);
    }
}
