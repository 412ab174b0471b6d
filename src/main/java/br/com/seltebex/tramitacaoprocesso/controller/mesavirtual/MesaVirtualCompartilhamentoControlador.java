/*
 * Starts a document-sharing job on a separate thread and returns at once with a notice. It first
 * resolves the client id and the owning user from the session and the drawer controller. It then
 * hands them, with a user object built from session values, to a sharing controller that runs in
 * the background.
 */
package br.com.seltebex.tramitacaoprocesso.controller.mesavirtual;

import br.com.seltebex.autorizacao.util.constantes.UsuarioHardcode;
import br.com.seltebex.tramitacaoprocesso.controller.comum.ComumControlador;
import br.com.seltebex.tramitacaoprocesso.controller.documentocompartilhado.DocumentoCompartilhadoControlador;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;
import br.com.seltebex.utils.front.mensagem.EsMensagens;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class MesaVirtualCompartilhamentoControlador {
	
	private final TramitacaoProcessoSessaoJwt sessaoJwt;
	private final MesaVirtualGavetaControlador gavetaControlador;
    
    public EsMensagens compartilhar(CompartilhamentoVO compartilhamento, SimpMessagingTemplate simpMessagingTemplate) {
    	log.info(" INÍCIO compartilhar ");
    	UUID idClienteMesaVirtual =  new ComumControlador().idClienteTabelas(this.sessaoJwt, TabelasCompartilhadas.MESA_VIRTUAL_GAVETA);
    	
      	EsMensagens esMensagens = new EsMensagens();
      	
      	// Only an insert request with a folder id asks the drawer controller for the drawer's
      	// creator. Otherwise, or if that lookup returns null, the session user is used. orElse
      	// reads the session user even when it is not needed.
      	UUID idUsuarioCriador = Optional.ofNullable(compartilhamento)
          		  .filter(CompartilhamentoVO::isInserirCompartilhamento)
          		  .map(CompartilhamentoVO::getIdMesaVirtualPasta)
          		  .map(this.gavetaControlador::getIdUsuarioCriadorGavetaPorIdPasta) //Se o compartilhamento se caracteriza pela inserção de novo compartilhamento e possui o id da pasta, recuperar o usuário criador da gaveta
          		  .orElse(this.sessaoJwt.getIdUsuario()); //Caso contrário, o usuário criador do compartilhamento é o usuário conectado
      	
  		// Session values are read here, on the calling thread, so the background work gets fixed
  		// values instead of reading the session later.
  		UsuarioLogado usuarioConexao = new UsuarioHardcode(sessaoJwt.getIdUsuario().toString(), sessaoJwt.getCpf());
  		// The thread is neither joined nor kept, so failures in the background sharing do not
  		// change this method's returned messages.
  		Thread newThread = new Thread(() -> {
      		DocumentoCompartilhadoControlador documentoCompartilhadoControlador = new DocumentoCompartilhadoControlador(usuarioConexao);
      		documentoCompartilhadoControlador.compartilharAsync(compartilhamento, idClienteMesaVirtual, simpMessagingTemplate, idUsuarioCriador);
      	});
  		newThread.start();

  		esMensagens.adicionarNovoAviso("Compartilhamento de documentos em andamento. Por favor aguarde.");
  		
  		log.info(" FIM compartilhar ");
      	
	    return esMensagens;
    }

}
